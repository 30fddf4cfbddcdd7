/*
 * Runnable for the activity that removes dialog 3 and shows a toast saying the track info could
 * not be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

  final AudioplayerActivity outer;

  @Override
  public final void run() {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1)
        .show();
  }

  AudioplayerActivity$19(AudioplayerActivity activity) {
    outer = activity;
  }
}
