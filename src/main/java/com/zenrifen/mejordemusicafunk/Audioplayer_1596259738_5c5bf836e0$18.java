/*
 * Shows dialog 2 with only the item's title and location, leaving tagged title, artist, album and
 * comment empty. It is the no-tag-data counterpart of the trackInfo callback, except that
 * closeTrackInfo runs before the fields are set.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c5bf836e0$18
  implements Runnable {
  final Audioplayer_1596259738_5c5bf836e0 outer;
  final AudioItem item;

  Audioplayer_1596259738_5c5bf836e0$18(Audioplayer_1596259738_5c5bf836e0 activity, AudioItem audioItem) {
    super();
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Audioplayer_1596259738_5c5bf836e0.clearTrackInfo(this.outer);
    Audioplayer_1596259738_5c5bf836e0.closeTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoTaggedTitle = "";
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259738_5c5bf836e0.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
