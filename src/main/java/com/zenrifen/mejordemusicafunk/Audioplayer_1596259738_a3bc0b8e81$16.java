/*
 * Listener that forwards a loaded track to the owner's static playTrack together with the stored
 * AudioItem, and keeps the message of certain load errors in the owner's trackLoadError for later
 * use.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a3bc0b8e81$16
  implements TrackDataLoader.TrackLoadListener
{
  final Audioplayer_1596259738_a3bc0b8e81 owner;
  final AudioItem item;

  Audioplayer_1596259738_a3bc0b8e81$16(Audioplayer_1596259738_a3bc0b8e81 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onItemResult(TrackData trackData)
  {
    Audioplayer_1596259738_a3bc0b8e81.playTrack(this.owner, this.item, trackData);
  }
  
  @Override
  public final void onItemError(String message, int code)
  {
    // Only codes -3 and -1 store the message in trackLoadError; other codes are ignored.
    if ((code == -3) || (code == -1)) {
      this.owner.trackLoadError = message;
    }
  }
}
