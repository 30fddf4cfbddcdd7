/*
 * Handles a track-info result by closing dialog 3, clearing the player's info fields and refilling
 * them from the result and the item, then refreshing the info view and opening dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioTrackInfoListener implements TrackInfoListener {

	private final AudioItem item;

	private final Audioplayer_1596259739_a23d919843 outer;

	AudioTrackInfoListener(Audioplayer_1596259739_a23d919843 outer,
			AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo result) {
		outer.removeDialog(3);
    	Audioplayer_1596259739_a23d919843.clearTrackInfo(outer);
    	outer.infoTitle = item.title;
    	// A null result still leads to dialog 2, with artist, album and genre left as empty
    	// strings.
    	if (result != null) {
			outer.infoArtist = result.artist;
			outer.infoAlbum = result.album;
			outer.infoGenre = result.genre;
		}
		else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		// The comment field is blanked whatever the result holds.
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259739_a23d919843.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1596259739_a23d919843.closeTrackInfo(outer);
		outer.showDialog(2);
	}
}
