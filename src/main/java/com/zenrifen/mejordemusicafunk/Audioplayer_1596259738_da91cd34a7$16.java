/*
 * Relays the result of loading track data for one AudioItem back to the player: success passes the
 * player, the item and the data to the static playTrack. An error only records its message, and
 * only for the two codes checked below.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_da91cd34a7$16 implements TrackDataLoader.TrackLoadListener {
  final Audioplayer_1596259738_da91cd34a7 player;
  final AudioItem item;
  Audioplayer_1596259738_da91cd34a7$16(Audioplayer_1596259738_da91cd34a7 player, AudioItem item) {
    this.player = player; this.item = item;
  }
  @Override
  public final void onItemResult(TrackData trackData) {
    Audioplayer_1596259738_da91cd34a7.playTrack(player, item, trackData);
  }
  @Override
  public final void onItemError(String message, int errorCode) {
    // Only error codes -3 and -1 store the message in trackLoadError; other codes are
    // dropped.
    if (errorCode == -3 || errorCode == -1) {
      player.trackLoadError = message;
    }
  }
}
