package com.zenrifen.mejordemusicafunk;

/**
 * Fills the player's metadata fields for item from the fetched track info, then shows dialog 2.
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1596259738_36b5d671ec outer;
	final AudioItem item;
	
	TrackInfoLoadedCallback(final Audioplayer_1596259738_36b5d671ec audioPlayer, final AudioItem item) {
		this.outer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1596259738_36b5d671ec.access$5300(outer);
		outer.title = item.title;
		// A null trackInfo still completes: artist, album and genre become empty strings.
		if (trackInfo != null) {
			outer.artist = trackInfo.artist;
			outer.album = trackInfo.album;
			outer.genre = trackInfo.genre;
		} else {
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		// Description is cleared whether or not track info arrived.
		outer.description = "";
		outer.url = item.url;
		Audioplayer_1596259738_36b5d671ec.access$5100(outer);
		// infoLoaded is set only after every field is filled, and before access$5500 and the
		// dialog run.
		outer.infoLoaded = true;
		Audioplayer_1596259738_36b5d671ec.access$5500(outer);
		outer.showDialog(2);
	}
}
