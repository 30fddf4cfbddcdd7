package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_7d811aa671$17 implements TrackInfoListener {

	final Audioplayer_1596259738_7d811aa671 this$0;

	final AudioItem item;

	Audioplayer_1596259738_7d811aa671$17(Audioplayer_1596259738_7d811aa671 player, AudioItem audioitem) {
		super();
		this$0 = player;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Without track info the metadata fields are set to empty strings. All fields and
		// showingTrackInfo are set before dialog 2 is shown.
		this$0.removeDialog(3);
		Audioplayer_1596259738_7d811aa671.clearTrackInfo(this$0);
		this$0.infoTitle = item.title;
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoLocation = item.location;
		Audioplayer_1596259738_7d811aa671.updateTrackInfoView(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1596259738_7d811aa671.closeTrackInfo(this$0);
		this$0.showDialog(2);
	}
}
