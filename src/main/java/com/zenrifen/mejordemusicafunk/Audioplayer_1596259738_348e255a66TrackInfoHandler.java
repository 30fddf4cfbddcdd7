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
		
		Audioplayer_1596259738_348e255a66.clearTrackInfo(audioplayer);
		audioplayer.infoTitle = item.title;
		
		// set track info if it's available
		if (info != null) {
			audioplayer.infoArtist = info.artist;
			audioplayer.infoAlbum = info.album;
			audioplayer.infoGenre = info.genre;
			
		} else {
			// Blank values stop an earlier track's details from showing when no info arrives.
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		
		// The date is always blank, even when info is present.
		audioplayer.infoYear = "";
		audioplayer.infoDescription = item.description;
		// All detail fields are set before updateTrackInfoView and showDialog(2), which read them.
		Audioplayer_1596259738_348e255a66.updateTrackInfoView(audioplayer);
		audioplayer.showingTrackInfo = true;
		Audioplayer_1596259738_348e255a66.closeTrackInfo(audioplayer);
		audioplayer.showDialog(2);  // track details dialog
	}
}
