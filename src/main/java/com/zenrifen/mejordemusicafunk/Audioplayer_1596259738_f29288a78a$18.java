/*
 * Shows track info for one item without any looked-up metadata. After removing dialog 3 and
 * running the owner's clear and close helpers, it takes title and description from the item,
 * blanks the other fields, refreshes the view, marks info as showing and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_f29288a78a$18 implements Runnable
{
	final Audioplayer_1596259738_f29288a78a owner;
	final AudioItem item;

	Audioplayer_1596259738_f29288a78a$18(Audioplayer_1596259738_f29288a78a owner, AudioItem audioItem)
	{
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);

		Audioplayer_1596259738_f29288a78a.clearTrackInfo(this.owner);
		Audioplayer_1596259738_f29288a78a.closeTrackInfo(this.owner);
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1596259738_f29288a78a.updateTrackInfoView(this.owner);

		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
