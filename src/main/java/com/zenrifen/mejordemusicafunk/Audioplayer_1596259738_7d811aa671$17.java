package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_7d811aa671$17 implements TrackInfoListener {

	final Audioplayer_1596259738_7d811aa671 outer;

	final AudioItem item;

	Audioplayer_1596259738_7d811aa671$17(Audioplayer_1596259738_7d811aa671 player, AudioItem audioitem) {
		super();
		outer = player;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Without track info the metadata fields are set to empty strings. All fields and
		// showingTrackInfo are set before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1596259738_7d811aa671.clearTrackInfo(outer);
		outer.infoTitle = item.title;
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259738_7d811aa671.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1596259738_7d811aa671.closeTrackInfo(outer);
		outer.showDialog(2);
	}
}
