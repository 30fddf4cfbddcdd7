/*
 * Callback that hands a loaded track's data to playTrack together with the item it was made for,
 * and records the message for some load errors.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a1f25b95a6$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_1596259738_a1f25b95a6 activity;
  final AudioItem item;

  Audioplayer_1596259738_a1f25b95a6$16(Audioplayer_1596259738_a1f25b95a6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onItemResult(TrackData result)
  {
    Audioplayer_1596259738_a1f25b95a6.playTrack(this.activity, this.item, result);
  }

  @Override
  public final void onItemError(String message, int code)
  {
    // Only codes -3 and -1 store the message in trackLoadError; any other code is ignored and
    // leaves the field unchanged.
    if ((code == -3) || (code == -1))
      this.activity.trackLoadError = message;
  }
}
