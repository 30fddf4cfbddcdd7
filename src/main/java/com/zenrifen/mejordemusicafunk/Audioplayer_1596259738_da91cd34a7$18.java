/*
 * Shows the info dialog with only the item's title and location, and every other info field blank,
 * using the same steps as the track-info listener apart from when closeTrackInfo runs.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_da91cd34a7$18 implements Runnable {
  final Audioplayer_1596259738_da91cd34a7 player;
  final AudioItem item;
  Audioplayer_1596259738_da91cd34a7$18(Audioplayer_1596259738_da91cd34a7 player, AudioItem item) {
    this.player = player; this.item = item;
  }
  @Override
  public final void run() {
    player.removeDialog(3);
    Audioplayer_1596259738_da91cd34a7.clearTrackInfo(player);
    // Unlike the track-info listener, closeTrackInfo runs here before the info fields are filled.
    Audioplayer_1596259738_da91cd34a7.closeTrackInfo(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoDescription = "";
    player.infoLocation = item.location;
    // The view is refreshed before showingTrackInfo is set and dialog 2 is shown.
    Audioplayer_1596259738_da91cd34a7.updateTrackInfoView(player);
    player.showingTrackInfo = true;
    player.showDialog(2);
  }
}
