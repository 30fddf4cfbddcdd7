/*
 * Fills the outer object's track-info fields from a track-info result, blanking artist, album and
 * year when the result is null, then refreshes the view and replaces dialog 3 with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_e2ff41ef4c$17 implements TrackInfoListener {
  final Audioplayer_1596259739_e2ff41ef4c outer;
  final AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$17(Audioplayer_1596259739_e2ff41ef4c outer, AudioItem audioItem) {
    this.outer = outer;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.outer.removeDialog(3);
    Audioplayer_1596259739_e2ff41ef4c.clearTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null) {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // The comment field is emptied in either case; title and location come from the item, not from
    // the result.
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259739_e2ff41ef4c.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    Audioplayer_1596259739_e2ff41ef4c.closeTrackInfo(this.outer);
    this.outer.showDialog(2);
  }
}
