package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a toast saying that the track info could not be retrieved.
 */
final class ToastRunnable implements Runnable {
    final Audioplayer_1596259738_903c84a503 outer;

    ToastRunnable(Audioplayer_1596259738_903c84a503 Audioplayer_1596259738_903c84a503) {
        outer = Audioplayer_1596259738_903c84a503;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run this on the UI thread.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
