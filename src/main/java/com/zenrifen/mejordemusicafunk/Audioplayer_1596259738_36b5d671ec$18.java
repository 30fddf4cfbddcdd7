/*
 * A Runnable that shows track info built only from the item's title and location, with artist,
 * album, genre and description left empty. Like the loaded callback, it removes dialog 3, clears
 * the old info, updates the view, marks info as showing, and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoUpdater implements Runnable {
	final Audioplayer_1596259738_36b5d671ec outer;
	final AudioItem item;
	TrackInfoUpdater(final Audioplayer_1596259738_36b5d671ec audioPlayer, final AudioItem item) {
		this.outer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1596259738_36b5d671ec.clearTrackInfo(outer);
		// Unlike TrackInfoLoadedCallback, closeTrackInfo runs here before the fields are filled and
		// before showingTrackInfo is set.
		Audioplayer_1596259738_36b5d671ec.closeTrackInfo(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoDescription = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259738_36b5d671ec.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
