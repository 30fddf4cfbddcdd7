/*
 * Fills the player activity's track info fields for one audio item when track details arrive, then
 * shows dialog 2 after removing dialog 3. The title and location always come from the item, while
 * artist, album and year come from the details.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_602eab5a7e$17 implements TrackInfoListener
{
	final Audioplayer_1596259739_602eab5a7e outer;
	final AudioItem item;

	Audioplayer_1596259739_602eab5a7e$17(Audioplayer_1596259739_602eab5a7e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.outer.removeDialog(3);
		Audioplayer_1596259739_602eab5a7e.clearTrackInfo(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null trackInfo still leads to the dialog, with only the title and location filled.
		if (trackInfo != null)
		{
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoYear = trackInfo.year;
		}
		else
		{
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoYear = "";
		}
		this.outer.infoComment = "";
		this.outer.infoLocation = this.item.location;
		Audioplayer_1596259739_602eab5a7e.updateTrackInfoView(this.outer);
		this.outer.showingTrackInfo = true;
		Audioplayer_1596259739_602eab5a7e.closeTrackInfo(this.outer);
		this.outer.showDialog(2);
	}
}
