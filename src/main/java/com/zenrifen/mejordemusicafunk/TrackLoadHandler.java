/*
 * Passes a track loader's callbacks to the activity. A result goes straight to playTrack with the
 * item it was created for, and some errors store their message on the activity.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackLoadHandler implements TrackDataLoader.TrackLoadListener {

    final Audioplayer_1596259739_2baafdfc3e outer;
    final AudioItem item;

    TrackLoadHandler(Audioplayer_1596259739_2baafdfc3e activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public void onItemResult(final TrackData trackData) {
        Audioplayer_1596259739_2baafdfc3e.playTrack(outer, item, trackData);
    }

    @Override
    public void onItemError(final String message, final int errorCode) {
        // Only the values -3 and -1 store the message. Every other value is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            // Replaces any earlier message. Nothing else is done here, such as showing it or
            // stopping playback.
            outer.trackLoadError = message;
        }
    }

}
