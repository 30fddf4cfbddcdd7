/*
 * Runnable that shows the track-info dialog with only the item's title and description, blanking
 * artist, album, genre and comment.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioRefreshTask implements Runnable {
  final Audioplayer_1596259738_b37b0ccea5 player;
  final AudioItem item;
  
  AudioRefreshTask(Audioplayer_1596259738_b37b0ccea5 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.player.removeDialog(3);
    Audioplayer_1596259738_b37b0ccea5.clearTrackInfo(this.player);
    Audioplayer_1596259738_b37b0ccea5.closeTrackInfo(this.player);
    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";
    this.player.infoComment = "";
    this.player.infoDescription = this.item.description;
    Audioplayer_1596259738_b37b0ccea5.updateTrackInfoView(this.player);
    // Sets showingTrackInfo, where the listener path sets trackInfoReady; clearing and closing run
    // here before the fields are written.
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
