/*
 * Handles a track-load callback for one AudioItem: a result is passed to playTrack with the stored
 * activity and item.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_74596a779b$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_74596a779b outer;
    final AudioItem audioItem;

    Audioplayer_1596259738_74596a779b$16(Audioplayer_1596259738_74596a779b activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }
    
	@Override
	public final void onItemResult(TrackData result) {
        Audioplayer_1596259738_74596a779b.playTrack(this.outer, this.audioItem, result);
	}

	@Override
	public final void onItemError(String message, int code) {
        // Only codes -3 and -1 store the message in trackLoadError; any other error code is
        // dropped.
        if ((code == -3) || (code == -1)) {
            this.outer.trackLoadError = message;
        }
	}
}
