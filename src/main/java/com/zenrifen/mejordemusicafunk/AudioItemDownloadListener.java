package com.zenrifen.mejordemusicafunk;

/**
 * Forwards download results for one AudioItem to its AudioPlayer.
 */
final class AudioItemDownloadListener implements TrackDataLoader.TrackLoadListener {
    final AudioPlayer this$0;
    final AudioItem val$item;

    AudioItemDownloadListener(AudioPlayer audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackresult) {
        AudioPlayer.playTrack(this$0, val$item, trackresult);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Only codes -3 and -1 keep the message; other status codes are ignored.
        if (code == -3 || code == -1) {
            this$0.trackLoadError = message;
        }
    }
}
