package com.zenrifen.mejordemusicafunk;

/**
 * Shows dialog 2 with only the item's title and path. Artist, album, genre and description are
 * left empty.
 */
final class Audioplayer_1596259738_da91cd34a7$18 implements Runnable {
  final Audioplayer_1596259738_da91cd34a7 player;
  final AudioItem item;
  Audioplayer_1596259738_da91cd34a7$18(Audioplayer_1596259738_da91cd34a7 player, AudioItem item) {
    this.player = player; this.item = item;
  }
  @Override
  public final void run() {
    player.removeDialog(3);
    Audioplayer_1596259738_da91cd34a7.access$5300(player);
    // Unlike the track-info listener, access$5500 runs here before the info fields are filled.
    Audioplayer_1596259738_da91cd34a7.access$5500(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoDescription = "";
    player.infoLocation = item.location;
    Audioplayer_1596259738_da91cd34a7.access$5100(player);
    player.showingTrackInfo = true;
    player.showDialog(2);
  }
}
