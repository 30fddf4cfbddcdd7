/*
 * Fills the track info fields for one audio item and swaps dialog 3 for dialog 2. Title and
 * location always come from the item. Tagged title, artist and album come from trackInfo, or are
 * empty when it is null, and the comment is always empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c5bf836e0$17
  implements TrackInfoListener {
  final Audioplayer_1596259738_5c5bf836e0 outer;
  final AudioItem item;

  Audioplayer_1596259738_5c5bf836e0$17(Audioplayer_1596259738_5c5bf836e0 activity, AudioItem audioItem) {
    super();
    this.outer = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed and the old info is cleared before the new values are written.
    this.outer.removeDialog(3);
    Audioplayer_1596259738_5c5bf836e0.clearTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null) {
      this.outer.infoTaggedTitle = trackInfo.title;
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
    } else {
      this.outer.infoTaggedTitle = "";
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
    }
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259738_5c5bf836e0.updateTrackInfoView(this.outer);
    // Set after the view update and before dialog 2 is dropped.
    this.outer.showingTrackInfo = true;
    Audioplayer_1596259738_5c5bf836e0.closeTrackInfo(this.outer);
    this.outer.showDialog(2);
  }
}
