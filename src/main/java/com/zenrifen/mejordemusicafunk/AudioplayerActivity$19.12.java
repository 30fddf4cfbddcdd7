/*
 * Removes dialog 3 from the owning activity and shows a long toast saying the track info could not
 * be fetched.
 */
package com.zenrifen.mejordemusicafunk;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
  final AudioplayerActivity owner;

  AudioplayerActivity$19(AudioplayerActivity paramAudioplayerActivity)
  {
    this.owner = paramAudioplayerActivity;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);

    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
