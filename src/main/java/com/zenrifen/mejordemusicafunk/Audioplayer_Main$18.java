/*
 * Shows track info for one AudioItem when only its title and location are known: it removes dialog
 * 3, clears and closes the info view, blanks artist, album, year and comment, refreshes the view,
 * and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_Main$18
  implements Runnable
{
  final Audioplayer_Main outer;
  final AudioItem item;
  
  Audioplayer_Main$18(Audioplayer_Main paramAudioplayer_Main, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Main;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_Main.clearTrackInfo(this.outer);
    Audioplayer_Main.closeTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_Main.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
