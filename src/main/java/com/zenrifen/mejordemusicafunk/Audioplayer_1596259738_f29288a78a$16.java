/*
 * Listens for one item's track data: a result is passed with that item to the owner's static
 * playTrack, and errors with code -3 or -1 store their message in the owner's trackLoadError,
 * while other codes are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_f29288a78a$16 implements TrackDataLoader.TrackLoadListener
{
	final Audioplayer_1596259738_f29288a78a owner;
	final AudioItem item;

	Audioplayer_1596259738_f29288a78a$16(Audioplayer_1596259738_f29288a78a owner, AudioItem audioItem)
	{
		this.owner = owner;
		this.item = audioItem;
	}

	@Override
	public final void onItemResult(TrackData result)
	{
		Audioplayer_1596259738_f29288a78a.playTrack(owner, this.item, result);
	}

	@Override
	public final void onItemError(String errorMessage, int errorCode)
	{
		if ((errorCode == -3) || (errorCode == -1))
		{
			owner.trackLoadError = errorMessage;
		}
	}
}
