/*
 * Track-info callback that removes dialog 3, clears the owner's info fields, fills them from the
 * item and from the info when present, refreshes the view and then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_24cf443fcc$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_24cf443fcc owner;
  final AudioItem item;

  Audioplayer_1596259738_24cf443fcc$17(Audioplayer_1596259738_24cf443fcc owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1596259738_24cf443fcc.clearTrackInfo(owner);
    owner.infoTitle = item.title;
    // Null info blanks artist, album and year rather than leaving earlier values; comment is
    // always blank.
    if (trackInfo != null)
    {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoYear = trackInfo.year;
    }
    else
    {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
    }
    owner.infoComment = "";
    owner.infoLocation = item.location;
    Audioplayer_1596259738_24cf443fcc.updateTrackInfoView(owner);
    owner.showingTrackInfo = true;
    Audioplayer_1596259738_24cf443fcc.closeTrackInfo(owner);
    owner.showDialog(2);
  }
}
