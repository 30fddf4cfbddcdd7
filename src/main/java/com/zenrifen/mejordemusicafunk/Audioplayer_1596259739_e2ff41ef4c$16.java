package com.zenrifen.mejordemusicafunk;

/**
 * Receives the result of a track load for one item.
 */
final class Audioplayer_1596259739_e2ff41ef4c$16 implements TrackDataLoader.TrackLoadListener {
  final Audioplayer_1596259739_e2ff41ef4c outer;
  final AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$16(Audioplayer_1596259739_e2ff41ef4c outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onItemResult(TrackData data) {
    Audioplayer_1596259739_e2ff41ef4c.playTrack(this.outer, this.item, data);
  }

  @Override
  public final void onItemError(String error, int errorCode) {
    // Only error codes -3 and -1 record the error text; any other error is ignored here.
    if (errorCode == -3 || errorCode == -1) {
      this.outer.trackLoadError = error;
    }
  }
}
