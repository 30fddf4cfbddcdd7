/*
 * Listener for an item's track info: it removes dialog 3, copies the item's title and description
 * plus any returned artist, album and genre into the outer activity's info fields, refreshes the
 * info view and then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_e097f6718c$17 implements TrackInfoListener {
	final Audioplayer_1596259738_e097f6718c outer;
	final AudioItem item;

	Audioplayer_1596259738_e097f6718c$17 ( final Audioplayer_1596259738_e097f6718c outer2, final AudioItem item2 ) {
		this.outer = outer2;
		this.item = item2;
	}

	@Override
	public final void onTrackInfo( final TrackInfo pTrackInfo ) {
		this.outer.removeDialog( 3 );
		Audioplayer_1596259738_e097f6718c.clearTrackInfo( this.outer );
		this.outer.infoTitle = this.item.title;
		// if we got track info
		if ( pTrackInfo != null ) {
			this.outer.infoArtist = pTrackInfo.artist;
			this.outer.infoAlbum = pTrackInfo.album;
			this.outer.infoGenre = pTrackInfo.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1596259738_e097f6718c.updateTrackInfoView( this.outer );
		this.outer.showingTrackInfo = true;
		// Here closeTrackInfo runs after showingTrackInfo is set to true and just before dialog 2
		// is shown.
		Audioplayer_1596259738_e097f6718c.closeTrackInfo( this.outer );
		this.outer.showDialog( 2 );
	}
}
