package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_5c8b5144ff$19 implements Runnable {
    final Audioplayer_1596259738_5c8b5144ff player;

    Audioplayer_1596259738_5c8b5144ff$19(Audioplayer_1596259738_5c8b5144ff player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Only closes dialog 3 and shows the toast. No info field or showingTrackInfo changes.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
