/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259739_e2ff41ef4c$19 implements Runnable {
  final Audioplayer_1596259739_e2ff41ef4c outer;

  Audioplayer_1596259739_e2ff41ef4c$19(Audioplayer_1596259739_e2ff41ef4c outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
