/*
 * Fills the activity's track-info fields for one AudioItem once its info arrives, then replaces
 * dialog 3 with dialog 2. Title and location always come from the item; artist, album and year
 * come from the TrackInfo, or are empty strings when it is null. The comment is always cleared
 * before the view is refreshed.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_Main$17
  implements TrackInfoListener
{
  final Audioplayer_Main outer;
  final AudioItem item;
  
  Audioplayer_Main$17(Audioplayer_Main paramAudioplayer_Main, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_Main;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_Main.clearTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.outer.infoArtist = paramTrackInfo.artist;
      this.outer.infoAlbum = paramTrackInfo.album;
      this.outer.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_Main.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    Audioplayer_Main.closeTrackInfo(this.outer);
    this.outer.showDialog(2);
  }
}
