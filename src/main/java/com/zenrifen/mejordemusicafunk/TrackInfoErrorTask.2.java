/*
 * Runnable that closes dialog 3 on the AudioPlayer and shows the unable_to_get_track_info message
 * as a toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final AudioPlayer outer;

    TrackInfoErrorTask(AudioPlayer audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
