/*
 * Fills the outer track info from the AudioItem alone, taking its location, title and description
 * and leaving artist, album and comment empty, then refreshes the view and shows dialog 2. Dialog
 * 3 is removed and the previous info cleared and closed before any field is set.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_2fc37ded7d$18 implements Runnable {

  final Audioplayer_1596259738_2fc37ded7d outer;
  final AudioItem item;

  Audioplayer_1596259738_2fc37ded7d$18(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d,
      AudioItem audioitem) {
    outer = audioplayer_1596259738_2fc37ded7d;
    item = audioitem;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    Audioplayer_1596259738_2fc37ded7d.clearTrackInfo(outer);
    Audioplayer_1596259738_2fc37ded7d.closeTrackInfo(outer);
    outer.infoLocation = item.location;
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoComment = "";
    outer.infoDescription = item.description;
    Audioplayer_1596259738_2fc37ded7d.updateTrackInfoView(outer);
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
