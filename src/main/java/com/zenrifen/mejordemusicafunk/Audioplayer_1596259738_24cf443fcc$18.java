/*
 * Runnable that shows the info dialog with only the item's title and location, leaving every other
 * metadata field empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_24cf443fcc$18
  implements Runnable
{
  final Audioplayer_1596259738_24cf443fcc owner;
  final AudioItem item;

  Audioplayer_1596259738_24cf443fcc$18(Audioplayer_1596259738_24cf443fcc owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1596259738_24cf443fcc.clearTrackInfo(owner);
    // Unlike the track-info callback, closeTrackInfo runs here before the fields are filled and
    // the view is refreshed.
    Audioplayer_1596259738_24cf443fcc.closeTrackInfo(owner);
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoYear = "";
    owner.infoComment = "";
    owner.infoLocation = item.location;
    Audioplayer_1596259738_24cf443fcc.updateTrackInfoView(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
