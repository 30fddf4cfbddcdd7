/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer player as the Context.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_36817a7b9d$19 implements Runnable {
    final Audioplayer_1596259739_36817a7b9d outer;
    
    Audioplayer_1596259739_36817a7b9d$19(Audioplayer_1596259739_36817a7b9d audioplayer1)
    {
        outer = audioplayer1;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
