package com.zenrifen.mejordemusicafunk;

import com.zenrifen.mejordemusicafunk.TrackDownloader.DownloadListener;

final class Audioplayer_1596259739_602eab5a7e$16 implements DownloadListener
{
	final Audioplayer_1596259739_602eab5a7e this$0;
	final AudioItem val$a;

	Audioplayer_1596259739_602eab5a7e$16(Audioplayer_1596259739_602eab5a7e this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$a = item;
	}

	@Override
	public final void onResult(TrackResult result)
	{
		Audioplayer_1596259739_602eab5a7e.access$3300(this.this$0, this.val$a, result);
	}

	@Override
	public final void onAttempt(String url, int numTry)
	{
		// Only attempts reported with numTry -3 or -1 record the URL; other values leave failedUrl
		// unchanged.
		if ((numTry == -3) || (numTry == -1))
			this.this$0.failedUrl = url;
	}
}
