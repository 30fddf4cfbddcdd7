/*
 * Runs on the activity to remove dialog 3 and show a long toast saying the track info could not be
 * fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioPlayerToastTask implements Runnable {
    final AudioPlayerActivity activity;

    AudioPlayerToastTask(final AudioPlayerActivity outerThis) {
        this.activity = outerThis;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
