package com.zenrifen.mejordemusicafunk;

/**
 * Shows the info dialog with only the item's title and path; artist, album, year and comment are
 * blanked.
 */
final class Audioplayer_1596259739_e2ff41ef4c$18 implements Runnable {
  final /* synthetic */ Audioplayer_1596259739_e2ff41ef4c this$0;
  final /* synthetic */ AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$18(Audioplayer_1596259739_e2ff41ef4c this$0, AudioItem audioItem) {
    this.this$0 = this$0;
    this.item = audioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1596259739_e2ff41ef4c.clearTrackInfo(this.this$0);
    // Unlike the track info listener, this runs before the fields are set.
    Audioplayer_1596259739_e2ff41ef4c.closeTrackInfo(this.this$0);
    this.this$0.infoTitle = this.item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.item.location;
    Audioplayer_1596259739_e2ff41ef4c.updateTrackInfoView(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
