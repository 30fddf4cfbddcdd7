/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast instead of
 * opening dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_5c5bf836e0$19
  implements Runnable {
  final Audioplayer_1596259738_5c5bf836e0 outer;

  Audioplayer_1596259738_5c5bf836e0$19(Audioplayer_1596259738_5c5bf836e0 activity) {
    super();
    this.outer = activity;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
