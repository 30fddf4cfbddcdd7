package com.zenrifen.mejordemusicafunk;

/**
 * Download listener bound to one activity and one audio item. It forwards track results to the
 * activity.
 */
final class Audioplayer_1596259739_988afe7f36$16
implements TrackDownloader.DownloadListener {
    final AudioItem item;
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$16(Audioplayer_1596259739_988afe7f36 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer_1596259739_988afe7f36.handleTrackResult(this.activity, this.item, trackResult);
    }

    @Override
    public final void onDownloadError(String trackId, int errorCode) {
        // Codes -3 and -1 share a case and record the track id as failedFilename; any other code
        // is ignored.
        switch (errorCode) {
            case -3: 
            case -1: {
                this.activity.failedFilename = trackId;
            }
        }
    }
}
