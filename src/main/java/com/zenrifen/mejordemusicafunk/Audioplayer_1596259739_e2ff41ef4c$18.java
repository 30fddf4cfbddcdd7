/*
 * Runnable that shows the item's title and location with every other track-info field blank,
 * replacing dialog 3 with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_e2ff41ef4c$18 implements Runnable {
  final Audioplayer_1596259739_e2ff41ef4c outer;
  final AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$18(Audioplayer_1596259739_e2ff41ef4c outer, AudioItem audioItem) {
    this.outer = outer;
    this.item = audioItem;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Audioplayer_1596259739_e2ff41ef4c.clearTrackInfo(this.outer);
    // Unlike the listener that receives a result, this calls closeTrackInfo before the fields are
    // set.
    Audioplayer_1596259739_e2ff41ef4c.closeTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259739_e2ff41ef4c.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
