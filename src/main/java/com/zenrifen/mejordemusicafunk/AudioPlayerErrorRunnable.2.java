/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioPlayerErrorRunnable implements Runnable {
    final AudioPlayer audioPlayer;

    AudioPlayerErrorRunnable(AudioPlayer audioPlayer2) {
        audioPlayer = audioPlayer2;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
