package com.zenrifen.mejordemusicafunk;

/**
 * Download listener bound to one activity and item. Results go to playTrack; errors only
 * record the failed track file, and only for certain codes.
 */
final class Audioplayer_1596259738_83fa59b98f$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_83fa59b98f activity;
    final AudioItem item;

    Audioplayer_1596259738_83fa59b98f$16(Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f, AudioItem audioItem) {
        this.activity = audioplayer_1596259738_83fa59b98f;
        this.item = audioItem;
    }

    @Override
    public final void onItemError(String message, int errorType) {
        // Only error codes -3 and -1 remember the message
        if (errorType == -3 || errorType == -1) {
            this.activity.trackLoadError = message;
        }
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259738_83fa59b98f.playTrack(this.activity, this.item, trackData);
    }
}
