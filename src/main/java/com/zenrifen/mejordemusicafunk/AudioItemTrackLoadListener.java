package com.zenrifen.mejordemusicafunk;

/**
 * Callback that hands the loaded track data of an audio item to the player,
 * and keeps the error message of certain failed loads.
 */
final class AudioItemTrackLoadListener implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259738_903c84a503 outer;
    final AudioItem item;

    AudioItemTrackLoadListener(Audioplayer_1596259738_903c84a503 audioplayer, AudioItem item) {
        // Both fields are fixed at construction, so the callback always reports on the item it was
        // made for.
        this.outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData trackData) {
        Audioplayer_1596259738_903c84a503.playTrack(outer, item, trackData);
    }

    /**
     * Error codes other than -3 and -1 leave trackLoadError holding whatever an earlier load
     * set.
     */
    @Override
    public final void onItemError(String errorMessage, int code) {
        // Only error codes -3 and -1 keep their message.
        if (code == -3 || code == -1) {
            outer.trackLoadError = errorMessage;
        }
    }
}
