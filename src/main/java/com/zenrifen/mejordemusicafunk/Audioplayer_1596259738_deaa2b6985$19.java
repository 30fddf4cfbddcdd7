/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG. The owner's track-info fields are not touched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_deaa2b6985$19 implements Runnable
{
    final Audioplayer_1596259738_deaa2b6985 owner;

    Audioplayer_1596259738_deaa2b6985$19(Audioplayer_1596259738_deaa2b6985 owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);

        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
