/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message when track info
 * cannot be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_83fa59b98f$19 implements Runnable {
    final Audioplayer_1596259738_83fa59b98f activity;

    Audioplayer_1596259738_83fa59b98f$19(Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f) {
        this.activity = audioplayer_1596259738_83fa59b98f;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
