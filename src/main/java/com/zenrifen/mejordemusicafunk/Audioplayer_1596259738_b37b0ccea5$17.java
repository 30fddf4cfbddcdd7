/*
 * Fills the player's track-info fields from a fetched TrackInfo and the item, then switches
 * dialogs: dialog 3 is removed first, and dialog 2 is shown last, after the view is refreshed and
 * trackInfoReady is set.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioTrackInfoListener implements TrackInfoListener {
  final Audioplayer_1596259738_b37b0ccea5 player;
  final AudioItem item;
  
  AudioTrackInfoListener(Audioplayer_1596259738_b37b0ccea5 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.player.removeDialog(3);
    Audioplayer_1596259738_b37b0ccea5.clearTrackInfo(this.player);
    this.player.infoTitle = this.item.title;
    if (trackInfo != null) {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoGenre = trackInfo.genre;
    } else {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }
    this.player.infoExtra = "";
    this.player.infoDescription = this.item.description;
    Audioplayer_1596259738_b37b0ccea5.updateTrackInfoView(this.player);
    this.player.trackInfoReady = true;
    Audioplayer_1596259738_b37b0ccea5.closeTrackInfo(this.player);
    this.player.showDialog(2);
  }
}
