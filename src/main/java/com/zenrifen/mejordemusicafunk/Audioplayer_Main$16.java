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
  public final void onItemError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message in trackLoadError; any other code is dropped.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.trackLoadError = paramString;
    }
  }
  
  @Override
  public final void onItemResult(TrackData paramTrackData)
  {
    Audioplayer_Main.playTrack(this.outer, this.item, paramTrackData);
  }
}
