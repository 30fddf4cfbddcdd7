/*
 * Receives the result of loading track data for the stored audio item: a result goes with the item
 * to Audioplayer_1596259738_a76778cd0c.playTrack, and an error may leave its message on the
 * activity.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a76778cd0c$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_1596259738_a76778cd0c activity;
  final AudioItem item;
  
  Audioplayer_1596259738_a76778cd0c$16(Audioplayer_1596259738_a76778cd0c activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onItemError(String message, int errorCode)
  {
    // Only error codes -3 and -1 record the message; other codes are ignored.
    if ((errorCode == -3) || (errorCode == -1)) {
      activity.trackLoadError = message;
    }
  }
  
  @Override
  public final void onItemResult(TrackData trackData)
  {
    Audioplayer_1596259738_a76778cd0c.playTrack(activity, item, trackData);
  }
}
