package com.zenrifen.mejordemusicafunk;

/**
 * Download callback for one audio item. Results go to the player, and errors only record a
 * message.
 */
final class AudioPlayerItemListener implements TrackDataLoader.TrackLoadListener {

	final Audioplayer_1596259738_36b5d671ec outer;
	final AudioItem item;

	AudioPlayerItemListener(Audioplayer_1596259738_36b5d671ec audioPlayer, AudioItem item) {
		outer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onItemError(String str, int i) {
		// Only codes -3 and -1 store the message, and any other code is ignored.
		if (i == -3 || i == -1) {
			outer.trackLoadError = str;
		}
	}

	@Override
	public final void onItemResult(TrackData trackresult) {
		Audioplayer_1596259738_36b5d671ec.playTrack(outer, item, trackresult);
	}
}
