/*
 * A listener given to a track data loader for one item. A result goes to playTrack with the player
 * and item. An error is stored in trackLoadError only for codes -3 and -1; other codes are
 * dropped.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerItemListener implements TrackDataLoader.TrackLoadListener {

	final Audioplayer_1596259738_36b5d671ec outer;
	final AudioItem item;

	AudioPlayerItemListener(Audioplayer_1596259738_36b5d671ec audioPlayer, AudioItem item) {
		outer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onItemError(String message, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			outer.trackLoadError = message;
		}
	}

	@Override
	public final void onItemResult(TrackData trackresult) {
		Audioplayer_1596259738_36b5d671ec.playTrack(outer, item, trackresult);
	}
}
