/*
 * Shows the player activity's track info dialog for one audio item without looking up any track
 * details. It removes dialog 3 and clears and closes the current track info, then fills only the
 * item's title and location, leaving the other fields empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_602eab5a7e$18 implements Runnable
{
	final Audioplayer_1596259739_602eab5a7e outer;
	final AudioItem item;

	Audioplayer_1596259739_602eab5a7e$18(Audioplayer_1596259739_602eab5a7e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Audioplayer_1596259739_602eab5a7e.clearTrackInfo(this.outer);
		Audioplayer_1596259739_602eab5a7e.closeTrackInfo(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoYear = "";
		this.outer.infoComment = "";
		this.outer.infoLocation = this.item.location;
		Audioplayer_1596259739_602eab5a7e.updateTrackInfoView(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
