/*
 * Dismisses dialog 3 on the player and shows a long toast saying that track info could not be
 * fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorRunnable
        implements Runnable {

    final Audioplayer_1596259738_4098078465 outer;

    TrackInfoErrorRunnable(Audioplayer_1596259738_4098078465 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
