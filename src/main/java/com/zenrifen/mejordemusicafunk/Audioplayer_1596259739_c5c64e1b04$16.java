/*
 * Forwards a track-data result for one AudioItem to the static playTrack method of
 * Audioplayer_1596259739_c5c64e1b04, together with the instance and item captured at construction.
 * On error, only some codes store the message in that instance's trackLoadError.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_c5c64e1b04$16
	implements com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener {
	
	final Audioplayer_1596259739_c5c64e1b04 activity;
	
	final com.zenrifen.mejordemusicafunk.AudioItem item;
	
	Audioplayer_1596259739_c5c64e1b04$16(Audioplayer_1596259739_c5c64e1b04 activity, com.zenrifen.mejordemusicafunk.AudioItem item) {
		this.activity = activity;
		this.item = item;
		return;
	}
	
	@Override
	final public void onItemResult(com.zenrifen.mejordemusicafunk.TrackData result) {
		Audioplayer_1596259739_c5c64e1b04.playTrack(this.activity, this.item, result);
		return;
	}
	
	@Override
	final public void onItemError(String message, int code) {
		// Only codes -3 and -1 replace trackLoadError; all other codes are ignored.
		if ((code == -3) || (code == -1)) {
			this.activity.trackLoadError = message;
		}
		return;
	}
}
