/*
 * Passes a finished track load, together with the item it was started for, to the activity, and
 * keeps the message of some load errors.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerTrackLoadListener implements TrackDataLoader.TrackLoadListener {
    final AudioPlayerActivity activity;

    final AudioItem item;

    AudioPlayerTrackLoadListener(final AudioPlayerActivity outerThis,
                                 AudioItem audioItem) {
        this.activity = outerThis;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(final TrackData track) {
        AudioPlayerActivity.handleTrackResult(activity, item, track);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 store the message; any other code is dropped.
        if (errorCode == -3 || errorCode == -1) {
            activity.errorMessage = error;
        }
    }
}
