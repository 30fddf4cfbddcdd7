/*
 * A Runnable that closes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable {
    final Audioplayer_1596259739_c7e9531b3c owner;

    TrackInfoFailedTask(Audioplayer_1596259739_c7e9531b3c owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
