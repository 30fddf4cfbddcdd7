package com.zenrifen.mejordemusicafunk;

/*
 * Receives the info of a track and shows it in the track details dialog.
 */
final class Audioplayer_1596259738_348e255a66TrackInfoHandler implements TrackInfoListener {
	
	final Audioplayer_1596259738_348e255a66 audioplayer;
	final AudioItem item;
	
	Audioplayer_1596259738_348e255a66TrackInfoHandler(Audioplayer_1596259738_348e255a66 audioplayer,
													  AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		audioplayer.removeDialog(3);  // dialog shown while the info is retrieved
		
		audioplayer.stopProgress();
		audioplayer.detailsTitle = item.title;
		
		// set track info if it's available
		if (info != null) {
			audioplayer.detailsArtist = info.artist;
			audioplayer.detailsAlbum = info.album;
			audioplayer.detailsGenre = info.genre;
			
		} else {
			// Blank values stop an earlier track's details from showing when no info arrives.
			audioplayer.detailsArtist = "";
			audioplayer.detailsAlbum = "";
			audioplayer.detailsGenre = "";
		}
		
		// The date is always blank, even when info is present.
		audioplayer.detailsDate = "";
		audioplayer.detailsDescription = item.description;
		// All detail fields are set before the menu update and showDialog(2), which read them.
		audioplayer.updateDetailsMenu();
		audioplayer.showingDetails = true;
		audioplayer.enableDetails();
		audioplayer.showDialog(2);  // track details dialog
	}
}
