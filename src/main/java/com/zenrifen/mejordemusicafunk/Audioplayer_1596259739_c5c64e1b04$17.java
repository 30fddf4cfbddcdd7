/*
 * When info for one AudioItem arrives, fills the track-information fields of an
 * Audioplayer_1596259739_c5c64e1b04 instance, refreshes its view and shows dialog 2 after removing
 * dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_c5c64e1b04$17 implements com.zenrifen.mejordemusicafunk.TrackInfoListener {
	
	final Audioplayer_1596259739_c5c64e1b04 activity;
	
	final com.zenrifen.mejordemusicafunk.AudioItem item;
		
	Audioplayer_1596259739_c5c64e1b04$17(Audioplayer_1596259739_c5c64e1b04 activity, com.zenrifen.mejordemusicafunk.AudioItem item) {
		this.activity = activity;
		this.item = item;
		return;
	}
	
	@Override
	final public void onTrackInfo(com.zenrifen.mejordemusicafunk.TrackInfo info) {
		this.activity.removeDialog(3);
		Audioplayer_1596259739_c5c64e1b04.clearTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		// A null info gives an empty artist, album and genre, while title and location always come
		// from the item and the comment is always empty.
		if (info != null) {
			this.activity.infoArtist = info.artist;
			this.activity.infoAlbum = info.album;
			this.activity.infoGenre = info.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		Audioplayer_1596259739_c5c64e1b04.updateTrackInfoView(this.activity);
		this.activity.showingTrackInfo = true;
		Audioplayer_1596259739_c5c64e1b04.closeTrackInfo(this.activity);
		this.activity.showDialog(2);
		return;
	}
}
