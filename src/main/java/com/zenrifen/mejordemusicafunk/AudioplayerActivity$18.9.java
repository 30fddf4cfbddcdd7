/*
 * Shows dialog 2 for one item with only its title and source filled in, after dismissing dialog 3
 * and resetting the previous track info.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(outer);
		// Unlike the track-info callback, closeTrackInfo runs before the fields are set, and
		// artist, album, genre and label are all left blank.
		AudioplayerActivity.closeTrackInfo(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackLabel = "";
		outer.trackSource = item.source;
		AudioplayerActivity.updateTrackInfoView(outer);
		outer.trackInfoLoaded = true;
		outer.showDialog(2);	
	}		
}
