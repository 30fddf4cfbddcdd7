/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioPlayer$19 implements java.lang.Runnable {
    final com.zenrifen.mejordemusicafunk.AudioPlayer audioPlayer;

    AudioPlayer$19(com.zenrifen.mejordemusicafunk.AudioPlayer player) {
        audioPlayer = player;
        return;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
        return;
    }
}
