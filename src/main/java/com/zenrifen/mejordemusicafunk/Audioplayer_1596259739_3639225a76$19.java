/*
 * Dismisses the activity's dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_3639225a76$19
    implements Runnable
{

    @Override
    public final void run()
    {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1596259739_3639225a76 activity;

    Audioplayer_1596259739_3639225a76$19(Audioplayer_1596259739_3639225a76 outer)
    {
        activity = outer;
    }
}
