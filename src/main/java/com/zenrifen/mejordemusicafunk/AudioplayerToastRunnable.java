/*
 * When run, dismisses the player's dialog with id 3 and shows a long toast saying that track
 * information could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable {

    final Audioplayer outer;

    AudioplayerToastRunnable(final Audioplayer audioPlayer) {
        super();
        this.outer = audioPlayer;
    }

    @Override
    public final void run() {

        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
