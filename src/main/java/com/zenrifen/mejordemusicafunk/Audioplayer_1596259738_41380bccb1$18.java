/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the item's title and description,
 * leaving artist, album, year and comment empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_41380bccb1$18 implements Runnable {

	Audioplayer_1596259738_41380bccb1$18(Audioplayer_1596259738_41380bccb1 audioplayer1,
			AudioItem audioitem) {
		this.player = audioplayer1;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		// Unlike the track info callback, closeTrackInfo runs here before the fields are filled
		// rather than after.
		Audioplayer_1596259738_41380bccb1.clearTrackInfo(this.player);
		Audioplayer_1596259738_41380bccb1.closeTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		// Refreshing comes after all fields are set so the view shows this item's values.
		Audioplayer_1596259738_41380bccb1.updateTrackInfoView(this.player);
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}

	private final Audioplayer_1596259738_41380bccb1 player;
	private final AudioItem item;
}
