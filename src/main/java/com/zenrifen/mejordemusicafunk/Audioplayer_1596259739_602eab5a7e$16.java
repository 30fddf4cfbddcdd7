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
	public final void onItemError(String url, int numTry)
	{
		// Only attempts reported with numTry -3 or -1 record the URL; other values leave trackLoadError
		// unchanged.
		if ((numTry == -3) || (numTry == -1))
			this.outer.trackLoadError = url;
	}
}
