package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_41380bccb1$16 implements TrackDataLoader.TrackLoadListener {

	Audioplayer_1596259738_41380bccb1$16(Audioplayer_1596259738_41380bccb1 audioplayer1,
			AudioItem audioitem) {
		this.player = audioplayer1;
		this.item = audioitem;
	}

	@Override
	public final void onItemError(String s, int i) {
		// Only codes -3 and -1 record the message as trackLoadError; other codes are ignored.
		if (i == -3 || i == -1)
			this.player.trackLoadError = s;
	}

	@Override
	public final void onItemResult(TrackData trackresult) {
		Audioplayer_1596259738_41380bccb1.playTrack(this.player, this.item, trackresult);
	}

	private final Audioplayer_1596259738_41380bccb1 player;
	private final AudioItem item;
}
