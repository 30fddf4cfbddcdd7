/*
 * A track-load callback tied to one player and one audio item. A result hands the item and its
 * loaded data to the player's playTrack. An error stores its message in trackLoadError only for
 * codes -3 and -1.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_1d1023d2b7$16 implements TrackDataLoader.TrackLoadListener {

	final Audioplayer_1596259738_1d1023d2b7 owner;
	final AudioItem item;

	Audioplayer_1596259738_1d1023d2b7$16(final Audioplayer_1596259738_1d1023d2b7 paramAudioPlayer,
		final AudioItem paramAudioItem) {
		this.owner = paramAudioPlayer;

		this.item = paramAudioItem;
	}

	@Override
	public final void onItemError(final String msg, final int errorCode) {
		// Other error codes fall through the switch and are ignored.
		switch (errorCode) {
		case -3:
		case -1:
			this.owner.trackLoadError = msg;
		}
	}

	@Override
	public final void onItemResult(final TrackData data) {
		Audioplayer_1596259738_1d1023d2b7.playTrack(this.owner, item, data);
	}
}
