/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_be2eef623e$19 implements Runnable
{
    final Audioplayer_1596259739_be2eef623e outer;

    Audioplayer_1596259739_be2eef623e$19(Audioplayer_1596259739_be2eef623e player)
    {
        outer = player;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
