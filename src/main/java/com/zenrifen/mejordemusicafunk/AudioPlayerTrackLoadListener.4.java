/*
 * Sends loaded track data, together with its item, to AudioPlayer.handleTrackData. On an error, it
 * keeps the message only for some codes.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerTrackLoadListener implements TrackLoader.TrackLoadListener {
    final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerTrackLoadListener(AudioPlayer audioPlayer2, AudioItem audioItem) {
        audioPlayer = audioPlayer2;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackData trackData) {
        AudioPlayer.handleTrackData(audioPlayer, item, trackData);
    }

    @Override
    public final void onError(String error, int code) {
        // Only codes -3 and -1 store the message. Any other code, such as -2, leaves errorText as
        // it was.
        if (code == -3 || code == -1) {
            audioPlayer.errorText = error;
        }
    }
}
