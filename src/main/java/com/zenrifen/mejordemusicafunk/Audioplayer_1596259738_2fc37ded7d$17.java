/*
 * Handles track info delivered for one AudioItem: removes dialog 3, resets the outer info fields,
 * fills title, artist and album from the TrackInfo or with empty strings when it is null, keeps
 * the item's location and description, refreshes the info view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_2fc37ded7d$17 implements TrackInfoListener {

  final Audioplayer_1596259738_2fc37ded7d outer;
  final AudioItem item;

  Audioplayer_1596259738_2fc37ded7d$17(
      Audioplayer_1596259738_2fc37ded7d audioplayer_1596259738_2fc37ded7d,
      AudioItem audioitem) {
    outer = audioplayer_1596259738_2fc37ded7d;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    outer.removeDialog(3);
    Audioplayer_1596259738_2fc37ded7d.clearTrackInfo(outer);
    outer.infoLocation = item.location;
    if (trackInfo != null) {
      outer.infoTitle = trackInfo.title;
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
    } else {
      outer.infoTitle = "";
      outer.infoArtist = "";
      outer.infoAlbum = "";
    }
    outer.infoComment = "";
    outer.infoDescription = item.description;
    Audioplayer_1596259738_2fc37ded7d.updateTrackInfoView(outer);
    outer.showingTrackInfo = true;
    // Here closeTrackInfo runs after showingTrackInfo is set true, whereas the Runnable in $18
    // calls it before any field is filled.
    Audioplayer_1596259738_2fc37ded7d.closeTrackInfo(outer);
    outer.showDialog(2);
  }
}
