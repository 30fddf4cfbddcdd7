/*
 * Receives the result of loading one track's data for an audio item. On success it hands the
 * captured item and the loaded data to the activity's playTrack; on failure it may store the
 * message on the activity.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements TrackLoader.TrackLoadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(TrackData trackData) {
        AudioplayerActivity.playTrack(this.outer, this.item, trackData);
    }

    @Override
    public final void onFailure(String message, int code) {
        // Only these failure codes keep their message
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
