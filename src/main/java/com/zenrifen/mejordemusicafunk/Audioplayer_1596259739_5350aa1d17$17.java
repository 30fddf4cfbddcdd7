/*
 * Receives track info for one item, fills the player's info fields from it and the item, then
 * shows dialog 2 after removing dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_5350aa1d17$17
	implements TrackInfoListener
{
	final Audioplayer_1596259739_5350aa1d17 outer;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		Audioplayer_1596259739_5350aa1d17.clearTrackInfo(outer);
		outer.infoTitle = item.title;
		// A null trackinfo still leads to the dialog, with artist, album and genre set to empty
		// strings; title and location come from the item in both cases, and comment is always
		// empty.
		if (trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoLocation = item.location;
		Audioplayer_1596259739_5350aa1d17.updateTrackInfoView(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1596259739_5350aa1d17.closeTrackInfo(outer);
		outer.showDialog(2);
	}

	Audioplayer_1596259739_5350aa1d17$17(Audioplayer_1596259739_5350aa1d17 audioplayer, AudioItem audioitem)
	{
		outer = audioplayer;
		item = audioitem;
	}
}
