/*
 * Removes dialog 3 and tells the user, in a toast, that track info could not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_bfc1a85cd7$19 implements Runnable {

    Audioplayer_1596259738_bfc1a85cd7$19(Audioplayer_1596259738_bfc1a85cd7 audioplayer)
    {
    	outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1596259738_bfc1a85cd7 outer;
}
