/*
 * Fallback that shows dialog 2 with only the item's title and location, blanking artist, album,
 * genre and comment.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_74596a779b$18 implements Runnable {
	final Audioplayer_1596259738_74596a779b outer;
    final AudioItem audioItem;

	Audioplayer_1596259738_74596a779b$18(Audioplayer_1596259738_74596a779b activity, final AudioItem item) {
		this.outer = activity;
        this.audioItem = item;
	}
	@Override
	public final void run() {
		this.outer.removeDialog(3);
        Audioplayer_1596259738_74596a779b.clearTrackInfo(this.outer);
        // Unlike the info callback, closeTrackInfo runs before the fields are filled.
        Audioplayer_1596259738_74596a779b.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.audioItem.location;
        Audioplayer_1596259738_74596a779b.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
	}
}
