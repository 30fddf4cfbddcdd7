/*
 * Forwards loaded track data, with the item it was created for, to the host activity's playTrack.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackDownloadListener implements TrackDataLoader.TrackLoadListener {
	final Audioplayer_1596259738_1a74241eff outer;
	final AudioItem item;
	
	TrackDownloadListener( Audioplayer_1596259738_1a74241eff hostActivity, AudioItem trackInfo ) {
		this.outer = hostActivity;
		this.item = trackInfo;
	}

	@Override
	public final void onItemResult(TrackData result) {
		Audioplayer_1596259738_1a74241eff.playTrack(this.outer, this.item, result);
	}
	
	@Override
	public final void onItemError(String message, int status) {
		// Only statuses -3 and -1 store the message in trackLoadError; other error statuses are
		// ignored.
		if ((status == -3) || (status == -1)) {
			outer.trackLoadError = message;
		} 
	}
}
