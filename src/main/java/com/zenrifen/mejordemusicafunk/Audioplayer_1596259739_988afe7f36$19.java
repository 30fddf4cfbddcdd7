/*
 * Runnable that removes dialog 3 from the activity and shows the unable_to_get_track_info string
 * as a toast with duration 1, which is LENGTH_LONG.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_988afe7f36$19
implements Runnable {
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$19(Audioplayer_1596259739_988afe7f36 audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
