/*
 * Track-load listener that passes a successful result, with its item, to the owner's playTrack; on
 * error it stores the message in trackLoadError for codes -3 and -1 only.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_24cf443fcc$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_1596259738_24cf443fcc owner;
  final AudioItem item;

  Audioplayer_1596259738_24cf443fcc$16(Audioplayer_1596259738_24cf443fcc owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onItemResult(TrackData trackResult)
  {
    Audioplayer_1596259738_24cf443fcc.playTrack(this.owner, this.item, trackResult);
  }

  @Override
  public final void onItemError(String message, int code)
  {
    // Errors with any other code are ignored and leave trackLoadError as it was.
    if ((code == -3) || (code == -1))
      owner.trackLoadError = message;
  }
}
