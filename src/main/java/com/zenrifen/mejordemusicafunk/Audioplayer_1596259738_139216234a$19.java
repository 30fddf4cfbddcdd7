/*
 * On failure to get track info, removes dialog 3 and shows a toast with the
 * unable_to_get_track_info text; the duration 1 equals Toast.LENGTH_LONG.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_139216234a$19 implements Runnable {
    final Audioplayer_1596259738_139216234a outer;
    
    Audioplayer_1596259738_139216234a$19(final Audioplayer_1596259738_139216234a outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
