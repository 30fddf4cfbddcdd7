/*
 * Runnable that shows dialog 2 for one item with only its title and location filled in, leaving
 * artist, album, genre and comment empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_5350aa1d17$18
	implements Runnable
{
	final Audioplayer_1596259739_5350aa1d17 outer;
	final AudioItem item;

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1596259739_5350aa1d17.clearTrackInfo(outer);
		// closeTrackInfo runs here before the fields are set, whereas the track-info listener
		// calls it after setting showingTrackInfo.
		Audioplayer_1596259739_5350aa1d17.closeTrackInfo(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259739_5350aa1d17.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	Audioplayer_1596259739_5350aa1d17$18(Audioplayer_1596259739_5350aa1d17 audioplayer, AudioItem audioitem)
	{
		outer = audioplayer;
		item = audioitem;
	}
}
