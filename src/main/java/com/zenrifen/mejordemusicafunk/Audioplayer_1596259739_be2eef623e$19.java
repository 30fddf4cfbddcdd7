package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_be2eef623e$19 implements Runnable
{
    final Audioplayer_1596259739_be2eef623e this$0;

    Audioplayer_1596259739_be2eef623e$19(Audioplayer_1596259739_be2eef623e player)
    {
        this$0 = player;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is removed first. 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
