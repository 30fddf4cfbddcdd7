/*
 * Runnable that shows dialog 2 for an item when no track details are available, filling only the
 * title and location and blanking every other info field.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a3bc0b8e81$18
  implements Runnable
{
  final Audioplayer_1596259738_a3bc0b8e81 owner;
  final AudioItem item;

  Audioplayer_1596259738_a3bc0b8e81$18(Audioplayer_1596259738_a3bc0b8e81 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Audioplayer_1596259738_a3bc0b8e81.clearTrackInfo(this.owner);
    // Unlike the TrackInfoListener, this calls closeTrackInfo before the fields are filled.
    Audioplayer_1596259738_a3bc0b8e81.closeTrackInfo(this.owner);
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoLocation = this.item.location;
    // The view is refreshed after the fields are set, so the dialog shows the title and location
    // rather than the cleared values.
    Audioplayer_1596259738_a3bc0b8e81.updateTrackInfoView(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
