/*
 * Fills the owner's track-info fields from the item and the looked-up TrackInfo, then swaps dialog
 * 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a3bc0b8e81$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_a3bc0b8e81 owner;
  final AudioItem item;

  Audioplayer_1596259738_a3bc0b8e81$17(Audioplayer_1596259738_a3bc0b8e81 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    Audioplayer_1596259738_a3bc0b8e81.clearTrackInfo(this.owner);
    this.owner.infoTitle = this.item.title;
    // A null trackInfo still shows the dialog, with artist, album and genre blank and only the
    // item's title and location filled in.
    if (trackInfo != null)
    {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.genre;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoLocation = this.item.location;
    Audioplayer_1596259738_a3bc0b8e81.updateTrackInfoView(this.owner);
    // The flag is set before closeTrackInfo runs and before dialog 2 is shown.
    this.owner.showingTrackInfo = true;
    Audioplayer_1596259738_a3bc0b8e81.closeTrackInfo(this.owner);
    this.owner.showDialog(2);
  }
}
