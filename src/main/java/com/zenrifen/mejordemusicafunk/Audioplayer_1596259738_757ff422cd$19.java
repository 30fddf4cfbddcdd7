/*
 * Runnable that removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_757ff422cd$19 implements Runnable {
    final Audioplayer_1596259738_757ff422cd outer;

    Audioplayer_1596259738_757ff422cd$19(Audioplayer_1596259738_757ff422cd audioplayer_1596259738_757ff422cd) {
        outer = audioplayer_1596259738_757ff422cd;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG, so the message stays on screen for the longer
        // period.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
