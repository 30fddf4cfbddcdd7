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
		this.outer.toggleControlsVisibility();
		this.outer.trackTitle = this.item.title;
		// Without track info, the artist, album and genre are blanked so values from an earlier
		// track do not remain. The title and description always come from the playlist item.
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackGenre = trackInfo.genre;
		}
		else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;

		this.outer.updateTrackInfoText();
		// The flag is set after the text is updated and before the menu items are toggled and the
		// dialog is shown.
		this.outer.trackInfoReady = true;
		this.outer.toggleMenuItems();
		
		// Show the track information dialog.
		this.outer.showDialog( 2 );
	}
}
