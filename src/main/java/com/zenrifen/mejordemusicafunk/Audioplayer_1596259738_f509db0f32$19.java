/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the context for both.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_f509db0f32$19 implements Runnable {
    Audioplayer_1596259738_f509db0f32$19(Audioplayer_1596259738_f509db0f32 player) {
        super();
        outer = player;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1596259738_f509db0f32 outer;
}
