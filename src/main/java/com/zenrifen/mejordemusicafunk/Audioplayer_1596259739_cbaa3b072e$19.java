/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_cbaa3b072e$19 implements Runnable {
    final Audioplayer_1596259739_cbaa3b072e player;

    Audioplayer_1596259739_cbaa3b072e$19(Audioplayer_1596259739_cbaa3b072e player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // The player activity is the Context for the toast.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
