/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string on the activity.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_208ef63022$19
    implements Runnable
{

    Audioplayer_1596259739_208ef63022$19(Audioplayer_1596259739_208ef63022 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1596259739_208ef63022 outer;

   
}
