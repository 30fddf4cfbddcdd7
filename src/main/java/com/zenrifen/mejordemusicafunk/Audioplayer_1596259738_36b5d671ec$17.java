/*
 * Handles a finished track-info lookup for one item. It removes dialog 3, clears the old info, and
 * fills the player's info fields from the item and the lookup. When the lookup returns null,
 * artist, album and genre become empty strings. It then refreshes the info view, closes it, and
 * shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoLoadedCallback implements TrackInfoListener {
	final Audioplayer_1596259738_36b5d671ec outer;
	final AudioItem item;
	
	TrackInfoLoadedCallback(final Audioplayer_1596259738_36b5d671ec audioPlayer, final AudioItem item) {
		this.outer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1596259738_36b5d671ec.clearTrackInfo(outer);
		outer.infoTitle = item.title;
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoDescription = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259738_36b5d671ec.updateTrackInfoView(outer);
		// showingTrackInfo is set only after every field is filled, and before closeTrackInfo and the
		// dialog run.
		outer.showingTrackInfo = true;
		Audioplayer_1596259738_36b5d671ec.closeTrackInfo(outer);
		outer.showDialog(2);
	}
}
