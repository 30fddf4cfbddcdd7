/*
 * Removes dialog 3 on the activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Audioplayer_1596259739_2baafdfc3e outer;

    TrackInfoErrorTask(Audioplayer_1596259739_2baafdfc3e activity) {
        this.outer = activity;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
