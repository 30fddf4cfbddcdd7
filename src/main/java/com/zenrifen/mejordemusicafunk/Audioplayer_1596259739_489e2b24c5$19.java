/*
 * Runs when track info could not be fetched: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_489e2b24c5$19
    implements Runnable
{

    Audioplayer_1596259739_489e2b24c5$19(Audioplayer_1596259739_489e2b24c5 audioplayer_1596259739_489e2b24c5)
    {
        outer = audioplayer_1596259739_489e2b24c5;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1596259739_489e2b24c5 outer;
}
