/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast. A
 * duration of 1 is Toast.LENGTH_LONG.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_d61029e449$19
    implements Runnable
{

    Audioplayer_1596259738_d61029e449$19( Audioplayer_1596259738_d61029e449 outer )
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog( 3 );
        Toast.makeText( outer, R.string.unable_to_get_track_info, 1 ).show();
    }

    final Audioplayer_1596259738_d61029e449 outer;
}
