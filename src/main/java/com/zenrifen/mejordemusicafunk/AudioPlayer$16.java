/*
 * Receives the outcome of loading one track's data for a captured player and item: a result starts
 * playback through AudioPlayer.playTrack, and an error may be stored on the player as its
 * trackLoadError text.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayer$16 implements com.zenrifen.mejordemusicafunk.TrackDataLoader.TrackLoadListener {
    final com.zenrifen.mejordemusicafunk.AudioPlayer audioPlayer;
    final com.zenrifen.mejordemusicafunk.AudioItem   audioItem;

    AudioPlayer$16(com.zenrifen.mejordemusicafunk.AudioPlayer player, com.zenrifen.mejordemusicafunk.AudioItem item) {
        audioPlayer = player;
        audioItem   = item;
        return;
    }

    @Override
    public final void onItemResult(com.zenrifen.mejordemusicafunk.TrackData result) {
        // The player and item captured at construction are passed along with the loaded data, so
        // the callback plays the item it was created for.
        com.zenrifen.mejordemusicafunk.AudioPlayer.playTrack(audioPlayer, audioItem, result);
        return;
    }

    @Override
    public final void onItemError(java.lang.String message, int code) {
        // Only codes -3 and -1 set trackLoadError. Other codes are dropped.
        if ((code == -3) || (code == -1)) {
            audioPlayer.trackLoadError = message;
        }

        return;
    }
}
