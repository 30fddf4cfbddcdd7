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
		
		Audioplayer_1596259738_1a74241eff.clearTrackInfo(this.outer);
		Audioplayer_1596259738_1a74241eff.closeTrackInfo(this.outer);
		
		// In this case, no information was provided, so display only the entry from the playlist.
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist ="";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1596259738_1a74241eff.updateTrackInfoView(this.outer);
		this.outer.showingTrackInfo = true;

		// Show the track information dialog.
		this.outer.showDialog( 2 );
	}
}
