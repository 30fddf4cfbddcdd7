/*
 * Runs when track info cannot be fetched: it removes dialog 3 and shows a long toast (duration 1
 * is Toast.LENGTH_LONG) with the failure message.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1596259738_a79ae54472 player;

    AudioTrackInfoErrorRunnable(Audioplayer_1596259738_a79ae54472 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
