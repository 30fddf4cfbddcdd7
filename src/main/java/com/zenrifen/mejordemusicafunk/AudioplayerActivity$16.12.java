/*
 * Load callback tied to one activity and one audio item: when loading succeeds it passes that item
 * and the loaded data to the activity's playTrack, and when loading fails it may record the error
 * text on the activity.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$16 implements AudioCallbacks.TrackLoadListener
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$16(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackLoaded(TrackData data)
  {
    AudioplayerActivity.playTrack(this.owner, this.item, data);
  }

  @Override
  public final void onTrackLoadFailed(String error, int failureCode)
  {
    // Only these failure codes keep their message
    if ((failureCode == -3) || (failureCode == -1))
      this.owner.trackError = error;
  }
}
