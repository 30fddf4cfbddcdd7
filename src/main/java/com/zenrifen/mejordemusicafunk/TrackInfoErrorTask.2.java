package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final AudioPlayer this$0;

    TrackInfoErrorTask(AudioPlayer audioplayer) {
        this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
