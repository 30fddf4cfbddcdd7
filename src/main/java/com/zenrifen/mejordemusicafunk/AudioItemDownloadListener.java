/*
 * Relays the outcome of loading one track's data to its AudioPlayer, passing a result together
 * with the item to AudioPlayer.playTrack.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioItemDownloadListener implements TrackDataLoader.TrackLoadListener {
    final AudioPlayer outer;
    final AudioItem item;

    AudioItemDownloadListener(AudioPlayer audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackresult) {
        AudioPlayer.playTrack(outer, item, trackresult);
    }

    @Override
    public final void onItemError(String message, int code) {
        // Only codes -3 and -1 record the message; other codes are ignored.
        if (code == -3 || code == -1) {
            outer.trackLoadError = message;
        }
    }
}
