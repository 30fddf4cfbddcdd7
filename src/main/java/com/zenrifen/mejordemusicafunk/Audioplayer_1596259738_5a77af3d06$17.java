/*
 * Fills the activity's track-info fields for one AudioItem: title and location come from the item,
 * artist, album and year come from the TrackInfo or are left empty when it is null, and the
 * comment is always empty. It then refreshes the view and shows dialog 2 after removing dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5a77af3d06$17 implements TrackInfoListener {

	Audioplayer_1596259738_5a77af3d06$17(Audioplayer_1596259738_5a77af3d06 audioplayer,
			AudioItem audioItem) {
		this.activity = audioplayer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1596259738_5a77af3d06.clearTrackInfo(activity);
		activity.infoTitle = audioItem.title;
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoLocation = audioItem.location;
		Audioplayer_1596259738_5a77af3d06.updateTrackInfoView(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1596259738_5a77af3d06.closeTrackInfo(activity);
		activity.showDialog(2);
	}

	final Audioplayer_1596259738_5a77af3d06 activity;
	final AudioItem audioItem;
}
