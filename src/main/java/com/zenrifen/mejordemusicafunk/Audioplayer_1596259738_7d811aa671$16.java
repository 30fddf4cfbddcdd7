/*
 * Listener for one item's track data load: a result is handed to the player's playTrack with that
 * item, and some errors are recorded on the player.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_7d811aa671$16 implements TrackDataLoader.TrackLoadListener {

	final Audioplayer_1596259738_7d811aa671 outer;

	final AudioItem item;

	Audioplayer_1596259738_7d811aa671$16(Audioplayer_1596259738_7d811aa671 player, AudioItem audioitem) {
		super();
		outer = player;
		item = audioitem;
	}

	@Override
	public final void onItemError(String message, int code) {
		// Only codes -3 and -1 set trackLoadError; other codes are ignored.
		if (code == -3 || code == -1) {
			outer.trackLoadError = message;
		}
	}

	@Override
	public final void onItemResult(TrackData track) {
		Audioplayer_1596259738_7d811aa671.playTrack(outer, item, track);
	}
}
