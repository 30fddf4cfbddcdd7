package com.zenrifen.mejordemusicafunk;

/**
 * Fills the same fields as $17 does for a null info. Here closeTrackInfo runs before the fields are
 * set rather than after updateTrackInfoView.
 */
final class Audioplayer_1596259739_c5c64e1b04$18 implements Runnable {
	final Audioplayer_1596259739_c5c64e1b04 activity;
	final com.zenrifen.mejordemusicafunk.AudioItem item;
	
	Audioplayer_1596259739_c5c64e1b04$18(Audioplayer_1596259739_c5c64e1b04 activity, com.zenrifen.mejordemusicafunk.AudioItem item) {
		this.activity = activity;
		this.item = item;
		return;
	}
	
	@Override
	final public void run() {
		this.activity.removeDialog(3);
		Audioplayer_1596259739_c5c64e1b04.clearTrackInfo(this.activity);
		Audioplayer_1596259739_c5c64e1b04.closeTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		Audioplayer_1596259739_c5c64e1b04.updateTrackInfoView(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		return;
	}
}
