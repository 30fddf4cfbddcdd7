/*
 * Shows item-only track info without a lookup. It keeps the item's title and location, blanks
 * artist, album, year and comment, then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_589607417a$18
  implements Runnable
{
  final Audioplayer_1596259738_589607417a outer;
  final AudioItem item;

  Audioplayer_1596259738_589607417a$18(Audioplayer_1596259738_589607417a activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1596259738_589607417a.clearTrackInfo(this.outer);
    // Unlike the TrackInfo listener, closeTrackInfo runs here before the fields are filled and
    // showingTrackInfo is set.
    Audioplayer_1596259738_589607417a.closeTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259738_589607417a.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
