/*
 * When track info arrives, fills the player's info fields from the item and from trackInfo, or
 * blanks them when trackInfo is null. It then refreshes the info view, marks info as showing and
 * swaps dialog 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_da91cd34a7$17 implements TrackInfoListener {
  final Audioplayer_1596259738_da91cd34a7 player;
  final AudioItem item;
  Audioplayer_1596259738_da91cd34a7$17(Audioplayer_1596259738_da91cd34a7 player, AudioItem item) {
    this.player = player; this.item = item;
  }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    player.removeDialog(3);
    Audioplayer_1596259738_da91cd34a7.clearTrackInfo(player);
    player.infoTitle = item.title;
    if (trackInfo != null) {
      player.infoArtist = trackInfo.artist;
      player.infoAlbum = trackInfo.album;
      player.infoGenre = trackInfo.genre;
    }
    else {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoGenre = "";
    }
    // The description is blanked even when trackInfo is present.
    player.infoDescription = "";
    player.infoLocation = item.location;
    Audioplayer_1596259738_da91cd34a7.updateTrackInfoView(player);
    player.showingTrackInfo = true;
    // Called after the fields are filled and showingTrackInfo is set, just before dialog 2 is
    // shown.
    Audioplayer_1596259738_da91cd34a7.closeTrackInfo(player);
    player.showDialog(2);
  }
}
