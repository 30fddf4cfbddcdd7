/*
 * Task that removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_f77090bed3$19 implements Runnable {
    final Audioplayer_1596259739_f77090bed3 outer;

    Audioplayer_1596259739_f77090bed3$19(Audioplayer_1596259739_f77090bed3 outer){
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
