/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioToastTask implements Runnable {
  final Audioplayer_1596259738_b37b0ccea5 player;
  
  AudioToastTask(Audioplayer_1596259738_b37b0ccea5 player) {
    this.player = player;
  }
  
  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
