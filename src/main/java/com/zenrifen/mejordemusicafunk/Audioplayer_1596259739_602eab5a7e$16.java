/*
 * Bridges track loading callbacks for one audio item back to the player activity it holds. A
 * loaded result goes with the item to playTrack, while an error can at most record its message in
 * the activity.
 */
package com.zenrifen.mejordemusicafunk;

import com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener;

final class Audioplayer_1596259739_602eab5a7e$16 implements TrackLoadListener
{
	final Audioplayer_1596259739_602eab5a7e outer;
	final AudioItem item;

	Audioplayer_1596259739_602eab5a7e$16(Audioplayer_1596259739_602eab5a7e outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onItemResult(TrackData result)
	{
		Audioplayer_1596259739_602eab5a7e.playTrack(this.outer, this.item, result);
	}

	@Override
	public final void onItemError(String message, int errorCode)
	{
		// Only error codes -3 and -1 record the message; other codes leave trackLoadError
		// unchanged.
		if ((errorCode == -3) || (errorCode == -1))
			this.outer.trackLoadError = message;
	}
}
