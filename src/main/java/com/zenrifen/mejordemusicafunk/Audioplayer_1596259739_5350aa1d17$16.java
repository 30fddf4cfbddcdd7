/*
 * Listener for the outcome of loading one track's data: a result goes with the item to the
 * player's playTrack, and some errors are stored on the player.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_5350aa1d17$16
	implements TrackDataLoader.TrackLoadListener
{
	final Audioplayer_1596259739_5350aa1d17 outer;
	final AudioItem item;

	@Override
	public final void onItemResult(TrackData trackdata)
	{
		Audioplayer_1596259739_5350aa1d17.playTrack(outer, item, trackdata);
	}

	@Override
	public final void onItemError(String message, int errorCode)
	{
		// Only error codes -3 and -1 record the message; any other code leaves trackLoadError
		// unchanged.
		if (errorCode == -3 || errorCode == -1)
			outer.trackLoadError = message;
	}

	Audioplayer_1596259739_5350aa1d17$16(Audioplayer_1596259739_5350aa1d17 audioplayer, AudioItem audioitem)
	{
		outer = audioplayer;
		item = audioitem;
	}
}
