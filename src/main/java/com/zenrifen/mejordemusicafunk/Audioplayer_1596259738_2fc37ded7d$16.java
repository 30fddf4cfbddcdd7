/*
 * Receives the outcome of loading track data for one AudioItem: a result is passed with the item
 * to the outer object's static playTrack, while an error message is stored in the outer
 * trackLoadError only for status codes -3 and -1, and dropped for any other code.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_2fc37ded7d$16 implements TrackDataLoader.TrackLoadListener {

  final Audioplayer_1596259738_2fc37ded7d outer;
  final AudioItem item;

  Audioplayer_1596259738_2fc37ded7d$16(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d,
      AudioItem audioitem) {
    outer = audioplayer_1596259738_2fc37ded7d;
    item = audioitem;
  }

  @Override
  public final void onItemError(String errorMessage, int audioServiceStatus) {
    if (audioServiceStatus == -3 || audioServiceStatus == -1) {
      outer.trackLoadError = errorMessage;
    }
  }

  @Override
  public final void onItemResult(TrackData trackData) {
    Audioplayer_1596259738_2fc37ded7d.playTrack(outer, item, trackData);
  }
}
