/*
 * Runs as a task that closes dialog 3, swaps the progress display for the track info display,
 * fills the info fields from the item and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioTrackInfoRunnable implements Runnable {

	private final AudioItem item;
	private final Audioplayer_1596259739_a23d919843 outer;

	AudioTrackInfoRunnable(Audioplayer_1596259739_a23d919843 outer,
			AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.hideTrackInfoProgress();
		outer.showTrackInfo();
		outer.trackTitle = item.title;
		// Only the title and path come from the item, so every other field is shown empty.
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.extra = "";
		outer.trackPath = item.path;
		outer.hideTrackInfoError();
		outer.trackInfoLoaded = true;
		outer.showDialog(2);
	}
}
