package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5a77af3d06$16 implements TrackDataLoader.TrackLoadListener {

	Audioplayer_1596259738_5a77af3d06$16(Audioplayer_1596259738_5a77af3d06 audioplayer,
			AudioItem audioItem) {
		this.activity = audioplayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onItemResult(TrackData trackData) {
		Audioplayer_1596259738_5a77af3d06.playTrack(activity, audioItem, trackData);
	}

	@Override
	public final void onItemError(String message, int errorCode) {
		// Only error codes -3 and -1 record the message. Any other code leaves trackLoadError as it
		// was.
		if (errorCode == -3 || errorCode == -1) {
			activity.trackLoadError = message;
		}
	}

	final Audioplayer_1596259738_5a77af3d06 activity;
	final AudioItem audioItem;
}
