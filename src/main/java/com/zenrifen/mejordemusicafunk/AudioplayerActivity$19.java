package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

// Reports that the track info could not be retrieved
final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity outer;

    AudioplayerActivity$19(AudioplayerActivity service)
    {
        this.outer = service;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is dismissed before the error toast appears.
        this.outer.removeDialog(3);

        // Display an error
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
