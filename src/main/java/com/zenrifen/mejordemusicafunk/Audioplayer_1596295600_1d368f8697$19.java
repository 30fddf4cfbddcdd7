/*
 * Runnable that closes dialog 3 on the activity and shows a long toast saying the track info could
 * not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596295600_1d368f8697$19
implements Runnable {
    final Audioplayer_1596295600_1d368f8697 outer;

    Audioplayer_1596295600_1d368f8697$19(Audioplayer_1596295600_1d368f8697 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
