package com.zenrifen.mejordemusicafunk;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1596259738_1a74241eff outer;
	final AudioItem item;
	
	ShowTrackInfoRunnable( Audioplayer_1596259738_1a74241eff hostActivity, AudioItem trackInfo ) {
		this.outer = hostActivity;
		this.item = trackInfo;
	}

	@Override
	public final void run(){
		this.outer.removeDialog( 3 );
		
		this.outer.toggleControlsVisibility();
		this.outer.toggleMenuItems();
		
		// In this case, no information was provided, so display only the entry from the playlist.
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist ="";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;
		this.outer.updateTrackInfoText();
		this.outer.trackInfoReady = true;

		// Show the track information dialog.
		this.outer.showDialog( 2 );
	}
}
