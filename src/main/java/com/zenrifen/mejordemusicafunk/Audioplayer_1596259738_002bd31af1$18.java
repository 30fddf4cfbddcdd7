/*
 * Runnable that fills the activity's info fields for one AudioItem with only its title and
 * location. It leaves artist, album, genre and comment empty, then refreshes the view and shows
 * dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_002bd31af1$18 implements Runnable {
	final Audioplayer_1596259738_002bd31af1 outer;
	final AudioItem item;
	
	Audioplayer_1596259738_002bd31af1$18(final Audioplayer_1596259738_002bd31af1 mainActivity, final AudioItem item) {
		this.outer = mainActivity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed first, as in $17, before any field changes.
		this.outer.removeDialog(3);
		Audioplayer_1596259738_002bd31af1.clearTrackInfo(this.outer);
		// Here closeTrackInfo runs before the fields and showingTrackInfo are set, unlike in $17.
		Audioplayer_1596259738_002bd31af1.closeTrackInfo(this.outer);
		this.outer.infoTitle = item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoLocation = item.location;
		Audioplayer_1596259738_002bd31af1.updateTrackInfoView(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
