package com.zenrifen.mejordemusicafunk;

/**
 * Receives the result of a track load for one item.
 */
final class Audioplayer_1596259739_e2ff41ef4c$16 implements TrackDataLoader.TrackLoadListener {
  final /* synthetic */ Audioplayer_1596259739_e2ff41ef4c this$0;
  final /* synthetic */ AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$16(Audioplayer_1596259739_e2ff41ef4c this$0, AudioItem item) {
    this.this$0 = this$0;
    this.item = item;
  }

  @Override
  public final void onItemResult(TrackData data) {
    Audioplayer_1596259739_e2ff41ef4c.playTrack(this.this$0, this.item, data);
  }

  @Override
  public final void onItemError(String error, int messageId) {
    // Only message ids -3 and -1 record the error text; any other error is ignored here.
    if (messageId == -3 || messageId == -1) {
      this.this$0.trackLoadError = error;
    }
  }
}
