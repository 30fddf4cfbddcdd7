package com.zenrifen.mejordemusicafunk;

/*
 * Shows the track details dialog with only the data the item itself holds.
 */
final class Audioplayer_1596259738_348e255a66TrackInfoUpdater implements Runnable {
	
	final Audioplayer_1596259738_348e255a66 audioplayer;
	final AudioItem item;
	
	Audioplayer_1596259738_348e255a66TrackInfoUpdater(Audioplayer_1596259738_348e255a66 audioplayer,
													  AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audioplayer.removeDialog(3);  // dialog shown while the info is retrieved
		
		Audioplayer_1596259738_348e255a66.clearTrackInfo(audioplayer);
		Audioplayer_1596259738_348e255a66.closeTrackInfo(audioplayer);
		audioplayer.infoTitle = item.title;
		// These are blanked so no details from an earlier track remain in the dialog.
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoYear = "";
		audioplayer.infoDescription = item.description;
		// The fields must be filled before updateTrackInfoView and the dialog that reads them.
		Audioplayer_1596259738_348e255a66.updateTrackInfoView(audioplayer);
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);  // track details dialog
	}
}
