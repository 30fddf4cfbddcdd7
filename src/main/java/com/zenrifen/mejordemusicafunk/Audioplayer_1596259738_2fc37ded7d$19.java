/*
 * Removes dialog 3 and reports with a toast that the track info could not be obtained.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_2fc37ded7d$19 implements Runnable {

  final Audioplayer_1596259738_2fc37ded7d outer;

  Audioplayer_1596259738_2fc37ded7d$19(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d) {
    outer = audioplayer_1596259738_2fc37ded7d;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
