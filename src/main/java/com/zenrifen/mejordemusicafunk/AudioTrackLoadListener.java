package com.zenrifen.mejordemusicafunk;

/**
 * Passes loaded track data to the owner for the item it was made for.
 */
final class AudioTrackLoadListener implements TrackDataLoader.TrackLoadListener {
	final Audioplayer_1596259738_69d392e4ad owner;
	final AudioItem item;

	AudioTrackLoadListener(Audioplayer_1596259738_69d392e4ad owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onItemResult(TrackData trackData) {
		Audioplayer_1596259738_69d392e4ad.playTrack(owner, item, trackData);
	}

	@Override
	public final void onItemError(String errorMessage, int statusCode) {
		// Only status codes -3 and -1 keep the error message
		if (statusCode == -3
				|| statusCode == -1) {
			// Other codes are ignored and leave trackLoadError unchanged.
			owner.trackLoadError = errorMessage;
		}
	}

}
