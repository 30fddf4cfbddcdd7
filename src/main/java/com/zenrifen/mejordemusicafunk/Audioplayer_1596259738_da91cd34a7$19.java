/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class Audioplayer_1596259738_da91cd34a7$19 implements Runnable {
  final Audioplayer_1596259738_da91cd34a7 player;
  Audioplayer_1596259738_da91cd34a7$19(Audioplayer_1596259738_da91cd34a7 player) { this.player = player; }
  @Override
  public final void run() {
    player.removeDialog(3);
    // showingTrackInfo and the info fields are left unchanged here.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
