package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_7d811aa671$18 implements Runnable {

	final Audioplayer_1596259738_7d811aa671 outer;

	final AudioItem item;

	Audioplayer_1596259738_7d811aa671$18(Audioplayer_1596259738_7d811aa671 player, AudioItem audioitem) {
		super();
		outer = player;
		item = audioitem;
	}

	@Override
	public final void run() {
		// Same as the track-info path but with empty metadata. Fields and showingTrackInfo must be set
		// before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1596259738_7d811aa671.clearTrackInfo(outer);
		Audioplayer_1596259738_7d811aa671.closeTrackInfo(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259738_7d811aa671.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
