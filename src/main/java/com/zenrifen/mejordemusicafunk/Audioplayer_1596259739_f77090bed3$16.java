/*
 * Receives the outcome of loading one track's data for a given item: a result starts playback
 * through playTrack, and only error codes -3 and -1 record their message on the outer object.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_f77090bed3$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259739_f77090bed3 outer;
    final AudioItem item;

    Audioplayer_1596259739_f77090bed3$16(Audioplayer_1596259739_f77090bed3 outer, AudioItem item){
        this.outer = outer;
        this.item = item;
    }
    // impl TrackDataLoader.TrackLoadListener
    @Override
    public final void onItemResult(TrackData result) {
        Audioplayer_1596259739_f77090bed3.playTrack(outer, item, result);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Errors with any other code are dropped without a trace.
        if (code == -3 || code == -1) {
            outer.trackLoadError = message;
        }
    }
}
