/*
 * Fills the owner's track-info fields for one item once info arrives, removes dialog 3 and finally
 * shows dialog 2. Title and description always come from the item, and the comment is always
 * blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_f29288a78a$17 implements TrackInfoListener
{
	final Audioplayer_1596259738_f29288a78a owner;
	final AudioItem item;

	Audioplayer_1596259738_f29288a78a$17(Audioplayer_1596259738_f29288a78a owner, AudioItem audioItem)
	{
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.owner.removeDialog(3);

		Audioplayer_1596259738_f29288a78a.clearTrackInfo(this.owner);
		this.owner.infoTitle = this.item.title;
		// A null TrackInfo still shows the dialog, with artist, album and genre set to empty
		// strings.
		if (trackInfo != null)
		{
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoGenre = trackInfo.genre;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}

		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1596259738_f29288a78a.updateTrackInfoView(this.owner);

		this.owner.showingTrackInfo = true;

		Audioplayer_1596259738_f29288a78a.closeTrackInfo(this.owner);

		this.owner.showDialog(2);
	}
}
