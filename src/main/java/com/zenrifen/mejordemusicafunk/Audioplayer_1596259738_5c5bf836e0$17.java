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

  /**
   * Runs when track info arrives. A null trackInfo leaves the title, artist and album blank, not
   * stale from an earlier track.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.outer.removeDialog(3);
    this.outer.clearPendingTrack();
    this.outer.itemTitle = this.item.title;
    if (trackInfo != null) {
      this.outer.trackTitle = trackInfo.title;
      this.outer.trackArtist = trackInfo.artist;
      this.outer.trackAlbum = trackInfo.album;
    } else {
      this.outer.trackTitle = "";
      this.outer.trackArtist = "";
      this.outer.trackAlbum = "";
    }
    // The comment is always cleared, because trackInfo supplies none.
    this.outer.trackComment = "";
    this.outer.itemUrl = this.item.url;
    this.outer.updateTrackView();
    // Set after the view update and before playback is prepared.
    this.outer.trackDetailsReady = true;
    this.outer.prepareTrackPlayback();
    this.outer.showDialog(2);
  }
}
