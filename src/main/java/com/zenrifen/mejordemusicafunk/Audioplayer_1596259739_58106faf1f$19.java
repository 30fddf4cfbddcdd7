/*
 * Replaces dialog 3 with a toast showing the unable_to_get_track_info string.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_58106faf1f$19 implements Runnable {

    final Audioplayer_1596259739_58106faf1f outer;


    Audioplayer_1596259739_58106faf1f$19(Audioplayer_1596259739_58106faf1f audioplayer_1596259739_58106faf1f) {
        outer =  audioplayer_1596259739_58106faf1f;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
