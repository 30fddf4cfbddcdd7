/*
 * Receives the result of a track data request for one audio item. On success it starts playback
 * through the outer class's static playTrack. On error it stores the message in trackLoadError
 * only for codes -3 and -1, and drops any other code.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c5bf836e0$16
  implements TrackDataLoader.TrackLoadListener {
  final Audioplayer_1596259738_5c5bf836e0 outer;
  final AudioItem item;

  Audioplayer_1596259738_5c5bf836e0$16(Audioplayer_1596259738_5c5bf836e0 activity, AudioItem audioItem) {
    super();
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onItemResult(TrackData trackData) {
    Audioplayer_1596259738_5c5bf836e0.playTrack(this.outer, this.item, trackData);
  }

  @Override
  public final void onItemError(String message, int code) {
    if (code != -3) {
      if (code != -1) {
        return;
      }
    }
    this.outer.trackLoadError = message;
  }
}
