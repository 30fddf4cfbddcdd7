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
    	outer.hideTrackInfoProgress();
    	outer.trackTitle = item.title;
    	// A null result still shows the info. Artist, album and genre are blanked rather than left
    	// from the previous track.
    	if (result != null) {
			outer.artist = result.artist;
			outer.album = result.album;
			outer.genre = result.genre;
		}
		else {
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		outer.extra = "";
		outer.trackPath = item.path;
		outer.hideTrackInfoError();
		outer.trackInfoLoaded = true;
		outer.showTrackInfo();
		outer.showDialog(2);
	}
}
