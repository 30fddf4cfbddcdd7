package com.zenrifen.mejordemusicafunk;

// Receives the result or the error for an audio item.
final class TrackSourceListener implements TrackDataLoader.TrackLoadListener {
	final Audioplayer_1596259738_d67b951f62 outer;
	final AudioItem item;
	
	TrackSourceListener(Audioplayer_1596259738_d67b951f62 _outer, AudioItem _item) {
		outer = _outer;
		item = _item;
	}
	
	@Override
	public final void onItemResult(TrackData result) {
		Audioplayer_1596259738_d67b951f62.playTrack(outer,  item, result);
	}
	
	/**
	 * Only statuses -3 and -1 store the message in trackLoadError. Any other error status is
	 * dropped.
	 */
	@Override
	public final void onItemError(String message, int status) {
		if (status == -3
			|| status == -1)
		{
			outer.trackLoadError = message;
		}
	}
}
