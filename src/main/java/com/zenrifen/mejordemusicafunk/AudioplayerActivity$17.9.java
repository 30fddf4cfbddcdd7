/*
 * Handles the track-info result for one item: it dismisses dialog 3, resets the previous info,
 * fills title and source from the item and the rest from the result, marks the info loaded and
 * then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

/** Fills in the player fields from the fetched track info and shows the player dialog. */
final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(outer);
		outer.trackTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre set to empty strings
		// rather than kept from an earlier track.
		if(trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackLabel = "";
		outer.trackSource = item.source;
		AudioplayerActivity.updateTrackInfoView(outer);
		outer.trackInfoLoaded = true;
		AudioplayerActivity.closeTrackInfo(outer);
		outer.showDialog(2);	
	}		
}
