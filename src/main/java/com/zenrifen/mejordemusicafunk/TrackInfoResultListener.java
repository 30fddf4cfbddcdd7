/*
 * Fills the host activity's track-info fields from a lookup result plus the playlist item,
 * refreshes the view, and swaps dialog 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoResultListener implements TrackInfoListener {
	final Audioplayer_1596259738_1a74241eff outer;
	final AudioItem item;
	
	TrackInfoResultListener( Audioplayer_1596259738_1a74241eff hostActivity, AudioItem trackInfo ) {
		this.outer = hostActivity;
		this.item = trackInfo;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog( 3 );
		Audioplayer_1596259738_1a74241eff.clearTrackInfo(this.outer);
		// Title and description come from the playlist item, never from the lookup result.
		this.outer.infoTitle = this.item.title;
		// A null result still shows the dialog, with artist, album and genre set to empty strings.
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoGenre = trackInfo.genre;
		}
		else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;

		Audioplayer_1596259738_1a74241eff.updateTrackInfoView(this.outer);
		this.outer.showingTrackInfo = true;
		Audioplayer_1596259738_1a74241eff.closeTrackInfo(this.outer);
		
		// Show the track information dialog.
		this.outer.showDialog( 2 );
	}
}
