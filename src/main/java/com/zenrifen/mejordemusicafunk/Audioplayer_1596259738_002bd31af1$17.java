/*
 * Receives track info for one AudioItem and removes dialog 3. It fills the activity's info fields
 * from the item's title and location plus the info's artist, album and genre, left blank when info
 * is null, then refreshes the view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_002bd31af1$17 implements TrackInfoListener {
	final Audioplayer_1596259738_002bd31af1 outer;
	final AudioItem item;
	
	Audioplayer_1596259738_002bd31af1$17(final Audioplayer_1596259738_002bd31af1 mainActivity, final AudioItem item) {
		this.outer = mainActivity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.outer.removeDialog(3);
		Audioplayer_1596259738_002bd31af1.clearTrackInfo(this.outer);
		this.outer.infoTitle = item.title;
		
		if (info != null) {
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
			this.outer.infoGenre = info.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		// The comment field is blanked even when info is present.
		this.outer.infoComment = "";
		this.outer.infoLocation = item.location;
		
		// All dialog fields are assigned before updateTrackInfoView and showDialog(2) run.
		Audioplayer_1596259738_002bd31af1.updateTrackInfoView(this.outer);
		
		this.outer.showingTrackInfo = true;
		Audioplayer_1596259738_002bd31af1.closeTrackInfo(this.outer);
		this.outer.showDialog(2);
	}
}
