/*
 * Track-load callback tied to one Audioplayer_Main and one AudioItem: a result is passed with that
 * item to Audioplayer_Main.playTrack, while an error can at most record its message on the
 * activity.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_Main$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_Main outer;
  final AudioItem item;
  
  Audioplayer_Main$16(Audioplayer_Main paramAudioplayer_Main, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Main;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onItemError(String message, int errorCode)
  {
    // Only codes -3 and -1 store the message in trackLoadError; any other code is dropped.
    if ((errorCode == -3) || (errorCode == -1)) {
      this.outer.trackLoadError = message;
    }
  }
  
  @Override
  public final void onItemResult(TrackData paramTrackData)
  {
    Audioplayer_Main.playTrack(this.outer, this.item, paramTrackData);
  }
}
