/*
 * When run, closes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{
    final Audioplayer_1596259739_ca1a5fd559 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Audioplayer_1596259739_ca1a5fd559 audioplayer_1596259739_ca1a5fd)
    {
        super();
        outer = audioplayer_1596259739_ca1a5fd;
    }
}
