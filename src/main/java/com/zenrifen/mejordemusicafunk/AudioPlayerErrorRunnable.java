package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

/**
 * {@link Runnable} telling the user that the track info of the {@link AudioPlayer} could not be retrieved.
 */
final class AudioPlayerErrorRunnable implements Runnable {
    final AudioPlayer audioPlayer;

    AudioPlayerErrorRunnable(AudioPlayer p) {
        audioPlayer = p;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run this on the UI thread. audioPlayer
        // serves as the Context.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
