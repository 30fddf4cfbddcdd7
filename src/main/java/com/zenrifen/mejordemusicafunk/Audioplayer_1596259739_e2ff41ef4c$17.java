package com.zenrifen.mejordemusicafunk;

/**
 * Fills the track info fields from the looked-up tags and shows the info dialog.
 */
final class Audioplayer_1596259739_e2ff41ef4c$17 implements TrackInfoListener {
  final /* synthetic */ Audioplayer_1596259739_e2ff41ef4c this$0;
  final /* synthetic */ AudioItem item;

  Audioplayer_1596259739_e2ff41ef4c$17(Audioplayer_1596259739_e2ff41ef4c this$0, AudioItem audioItem) {
    this.this$0 = this$0;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1596259739_e2ff41ef4c.clearTrackInfo(this.this$0);
    this.this$0.infoTitle = this.item.title;
    // A null result blanks artist, album and year, so no values from an earlier track remain.
    if (trackInfo != null) {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoYear = trackInfo.year;
    } else {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoLocation = this.item.location;
    Audioplayer_1596259739_e2ff41ef4c.updateTrackInfoView(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1596259739_e2ff41ef4c.closeTrackInfo(this.this$0);
    // Shown last, after every info field has been set.
    this.this$0.showDialog(2);
  }
}
