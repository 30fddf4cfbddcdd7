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
    this.outer.clearPendingTrack();
    this.outer.prepareTrackPlayback();
    this.outer.itemTitle = this.item.title;
    this.outer.trackTitle = "";
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackComment = "";
    this.outer.itemUrl = this.item.url;
    this.outer.updateTrackView();
    this.outer.trackDetailsReady = true;
    this.outer.showDialog(2);
  }
}
