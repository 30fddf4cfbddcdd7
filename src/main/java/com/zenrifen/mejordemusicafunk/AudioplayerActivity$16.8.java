/*
 * Listener bound to one activity and audio item that passes loaded track data to the activity's
 * playTrack, or may record a load error.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16
  implements AudioCallbacks.TrackLoadListener
{
  final AudioplayerActivity outer;
  final AudioItem item;

  AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackData(TrackData trackData)
  {
    AudioplayerActivity.playTrack(this.outer, this.item, trackData);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message in trackLoadError; any other code is ignored.
    if ((code == -3) || (code == -1)) {
      this.outer.trackLoadError = message;
    }
  }
}
