/*
 * Failure path for track info: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string instead of an info dialog.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_7e47f50eed$19 implements Runnable {

    final Audioplayer_1596259739_7e47f50eed audioplayer;

    Audioplayer_1596259739_7e47f50eed$19(final Audioplayer_1596259739_7e47f50eed audioplayer) {
        super();
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
