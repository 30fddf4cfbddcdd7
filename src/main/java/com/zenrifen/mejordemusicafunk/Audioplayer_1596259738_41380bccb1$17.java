/*
 * Callback for track info: it removes dialog 3, resets the player's info fields, fills them from
 * the item and the returned info, refreshes the view and then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_41380bccb1$17 implements TrackInfoListener {

	Audioplayer_1596259738_41380bccb1$17(Audioplayer_1596259738_41380bccb1 audioplayer1,
			AudioItem audioitem) {
		this.player = audioplayer1;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this.player.removeDialog(3);
		Audioplayer_1596259738_41380bccb1.clearTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		// A null result still opens the dialog; artist, album and year become empty strings while
		// title and description come from the item.
		if (trackinfo != null) {
			this.player.infoArtist = trackinfo.artist;
			this.player.infoAlbum = trackinfo.album;
			this.player.infoYear = trackinfo.year;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		// The view is refreshed only after every info field is assigned, so it reads the new
		// values.
		Audioplayer_1596259738_41380bccb1.updateTrackInfoView(this.player);
		this.player.showingTrackInfo = true;
		Audioplayer_1596259738_41380bccb1.closeTrackInfo(this.player);
		this.player.showDialog(2);
	}

	private final Audioplayer_1596259738_41380bccb1 player;
	private final AudioItem item;
}
