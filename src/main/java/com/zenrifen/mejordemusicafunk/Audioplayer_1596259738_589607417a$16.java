/*
 * Listener for one AudioItem: a successful track-data load is passed with that item to the outer
 * activity's playTrack. On error, only codes -3 and -1 store the message in trackLoadError, and
 * other codes are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_589607417a$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_1596259738_589607417a outer;
  final AudioItem item;

  Audioplayer_1596259738_589607417a$16(Audioplayer_1596259738_589607417a activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onItemResult(TrackData trackData)
  {
    Audioplayer_1596259738_589607417a.playTrack(this.outer, this.item, trackData);
  }

  @Override
  public final void onItemError(String message, int code)
  {
    if ((code == -3) || (code == -1)) {
      this.outer.trackLoadError = message;
    }
  }
}
