package com.zenrifen.mejordemusicafunk;

import com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener;

final class Audioplayer_1596259739_602eab5a7e$16 implements TrackLoadListener
{
	final Audioplayer_1596259739_602eab5a7e this$0;
	final AudioItem val$a;

	Audioplayer_1596259739_602eab5a7e$16(Audioplayer_1596259739_602eab5a7e this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$a = item;
	}

	@Override
	public final void onItemResult(TrackData result)
	{
		Audioplayer_1596259739_602eab5a7e.playTrack(this.this$0, this.val$a, result);
	}

	@Override
	public final void onItemError(String url, int numTry)
	{
		// Only attempts reported with numTry -3 or -1 record the URL; other values leave trackLoadError
		// unchanged.
		if ((numTry == -3) || (numTry == -1))
			this.this$0.trackLoadError = url;
	}
}
