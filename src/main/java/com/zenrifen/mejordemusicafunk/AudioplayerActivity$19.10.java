/*
 * Dismisses the activity's dialog 3 and shows a long toast (duration 1) saying the track info
 * could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19
        implements Runnable {

    final AudioplayerActivity mainActivity;

    AudioplayerActivity$19(AudioplayerActivity mainactivity) {
        super();
        mainActivity = mainactivity;
    }

    @Override
    public final void run() {
        mainActivity.removeDialog(3);
        Toast.makeText(mainActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
