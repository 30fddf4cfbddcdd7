/*
 * Listener that hands a finished track load to the player's static playTrack, together with the
 * item it was created for, and stores some load error messages on the player's trackLoadError
 * field.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_41380bccb1$16 implements TrackDataLoader.TrackLoadListener {

	Audioplayer_1596259738_41380bccb1$16(Audioplayer_1596259738_41380bccb1 audioplayer1,
			AudioItem audioitem) {
		this.player = audioplayer1;
		this.item = audioitem;
	}

	@Override
	public final void onItemError(String message, int errorCode) {
		// Only codes -3 and -1 record the message as trackLoadError; other codes are ignored.
		if (errorCode == -3 || errorCode == -1)
			this.player.trackLoadError = message;
	}

	@Override
	public final void onItemResult(TrackData trackresult) {
		// The captured item is passed along so the player acts on the item this load was started
		// for.
		Audioplayer_1596259738_41380bccb1.playTrack(this.player, this.item, trackresult);
	}

	private final Audioplayer_1596259738_41380bccb1 player;
	private final AudioItem item;
}
