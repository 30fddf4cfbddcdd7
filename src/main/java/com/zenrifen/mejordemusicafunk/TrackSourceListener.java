package com.zenrifen.mejordemusicafunk;

// Receives the result or the error for an audio item.
final class TrackSourceListener implements MXAudioItem.DownloadListener {
	final Audioplayer_1596259738_d67b951f62 outer;
	final AudioItem item;
	
	TrackSourceListener(Audioplayer_1596259738_d67b951f62 _outer, AudioItem _item) {
		outer = _outer;
		item = _item;
	}
	
	@Override
	public final void onResult(TrackResult result) {
		Audioplayer_1596259738_d67b951f62.access$3300(outer,  item, result);
	}
	
	/**
	 * Only statuses -3 and -1 store the message in trackSourceError. Any other error status is
	 * dropped.
	 */
	@Override
	public final void onError(String result, int status) {
		if (status == -3
			|| status == -1)
		{
			outer.trackSourceError = result;
		}
	}
}
