package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5a77af3d06$18 implements Runnable {

	Audioplayer_1596259738_5a77af3d06$18(Audioplayer_1596259738_5a77af3d06 audioplayer,
			AudioItem audioItem) {
		this.activity = audioplayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		// Same fields as the TrackInfoListener path, but with no track info: artist, album, year
		// and comment are emptied. Here closeTrackInfo runs before the fields are set.
		activity.removeDialog(3);
		Audioplayer_1596259738_5a77af3d06.clearTrackInfo(activity);
		Audioplayer_1596259738_5a77af3d06.closeTrackInfo(activity);
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = audioItem.location;
		Audioplayer_1596259738_5a77af3d06.updateTrackInfoView(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audioplayer_1596259738_5a77af3d06 activity;
	final AudioItem audioItem;
}
