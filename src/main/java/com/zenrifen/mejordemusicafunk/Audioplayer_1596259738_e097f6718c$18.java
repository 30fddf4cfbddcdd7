package com.zenrifen.mejordemusicafunk;

/**
 * Runnable that shows details from the item's title and description only, with every other field
 * empty.
 */
final class Audioplayer_1596259738_e097f6718c$18 implements Runnable {
	final Audioplayer_1596259738_e097f6718c outer;
	final AudioItem item;

	Audioplayer_1596259738_e097f6718c$18 ( final Audioplayer_1596259738_e097f6718c outer2, final AudioItem item2 ) {
		this.outer = outer2;
		this.item = item2;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog( 3 );
		// Reset before the assignments so they persist.
		this.outer.resetTrackDetails();
		this.outer.prepareDetailsDialog();
		this.outer.detailTitle = this.item.title;
		this.outer.detailArtist = "";
		this.outer.detailAlbum = "";
		this.outer.detailGenre = "";
		this.outer.detailComment = "";
		this.outer.detailDescription = this.item.description;
		this.outer.updateTrackDetails();
		this.outer.showingDetails = true;
		this.outer.showDialog( 2 );
	}
}
