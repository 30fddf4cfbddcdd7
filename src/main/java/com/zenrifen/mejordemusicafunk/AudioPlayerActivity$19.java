/*
 * Failure path for a track-info request. It removes dialog 3, then shows a long toast with the
 * unable_to_get_track_info string, and opens no info dialog.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable
{
    final AudioPlayerActivity activity;

    AudioPlayerActivity$19(AudioPlayerActivity audioPlayerActivity)
    {
        activity = audioPlayerActivity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
