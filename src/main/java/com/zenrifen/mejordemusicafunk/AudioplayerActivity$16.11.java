package com.zenrifen.mejordemusicafunk;

/**
 * Listener for the track download started for an audio item.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item) {

        this.outer = outer;

        this.item = item;
    }

    @Override
    public final void onComplete(TrackResult trackResult) {
        // On success the activity receives both the item and its result.
        this.outer.onTrackDownloaded(this.item, trackResult);
    }

    @Override
    public final void onError(String error, int code) {

        // only these codes keep their message
        if (code == -3 || code == -1) {
            outer.downloadErrorMessage = error;
        }
    }

}
