/*
 * Bridges a track-data load for one audio item back to the player, which plays that item with the
 * loaded data.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioItemLoadListener
        implements TrackDataLoader.TrackLoadListener {

    final Audioplayer_1596259738_4098078465 outer;
    final AudioItem audioItem;

    AudioItemLoadListener(Audioplayer_1596259738_4098078465 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259738_4098078465.playTrack(outer, audioItem, trackData);
    }

    @Override
    public final void onItemError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 store the message in trackLoadError; any other error code is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            outer.trackLoadError = errorMessage;
        }
    }
}
