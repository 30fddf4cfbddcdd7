/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_ddeebc7776$19 implements Runnable {

    final Audioplayer_1596259738_ddeebc7776 audioplayer;

    Audioplayer_1596259738_ddeebc7776$19(Audioplayer_1596259738_ddeebc7776 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
