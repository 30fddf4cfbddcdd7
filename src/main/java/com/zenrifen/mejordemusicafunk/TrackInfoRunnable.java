/*
 * Shows the track-info dialog using only the item's own title and description, with artist, album,
 * genre and comment left blank.
 */
package com.zenrifen.mejordemusicafunk;

// Track info runnable.
final class TrackInfoRunnable implements Runnable {
	final Audioplayer_1596259738_d67b951f62 outer;
	final AudioItem item;
	
	TrackInfoRunnable(Audioplayer_1596259738_d67b951f62 _outer, AudioItem _item) {
		outer = _outer;
		item = _item;
	}
	
	@Override
	public final void run() {
		// dismiss the waiting dialog
		outer.removeDialog(3);
		Audioplayer_1596259738_d67b951f62.clearTrackInfo(outer);
		Audioplayer_1596259738_d67b951f62.closeTrackInfo(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audioplayer_1596259738_d67b951f62.updateTrackInfoView(outer);
		// Sets showingTrackInfo, whereas TrackInfoCallback sets infoReady instead.
		outer.showingTrackInfo = true;
		// show the track info dialog
		outer.showDialog(2);
	}
} // class TrackInfoRunnable
