/*
 * Runnable that removes dialog 3 and shows dialog 2 for an item using only its title and
 * description, leaving artist, album, genre and comment empty.
 */
package com.zenrifen.mejordemusicafunk;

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
		Audioplayer_1596259738_e097f6718c.clearTrackInfo( this.outer );
		// closeTrackInfo runs here before the fields are filled and before showingTrackInfo is
		// set, unlike in the track info listener.
		Audioplayer_1596259738_e097f6718c.closeTrackInfo( this.outer );
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1596259738_e097f6718c.updateTrackInfoView( this.outer );
		this.outer.showingTrackInfo = true;
		this.outer.showDialog( 2 );
	}
}
