/*
 * Fills the activity's track-info fields from a fetched TrackInfo, using empty strings when it is
 * null, then swaps the waiting dialog for the track-info dialog.
 */
package com.zenrifen.mejordemusicafunk;

// Track info callback.
final class TrackInfoCallback implements TrackInfoListener {
	final Audioplayer_1596259738_d67b951f62 outer;
	final AudioItem item;
	
	TrackInfoCallback(Audioplayer_1596259738_d67b951f62 _outer, AudioItem _item) {
		outer = _outer;
		item = _item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// dismiss the waiting dialog
		outer.removeDialog(3);
		// Cleared first so no field from an earlier track remains.
		Audioplayer_1596259738_d67b951f62.clearTrackInfo(outer);
		outer.infoTitle = item.title;
		// A null result yields empty strings rather than nulls.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audioplayer_1596259738_d67b951f62.updateTrackInfoView(outer);
		outer.infoReady = true;
		Audioplayer_1596259738_d67b951f62.closeTrackInfo(outer);
		// show the track info dialog
		outer.showDialog(2);
	}				
} // class TrackInfoCallback
