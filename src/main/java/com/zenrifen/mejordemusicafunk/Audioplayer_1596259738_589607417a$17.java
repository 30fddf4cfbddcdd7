/*
 * Builds the outer activity's track-info fields from a TrackInfo result for one AudioItem. It then
 * removes dialog 3, refreshes the info view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_589607417a$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_589607417a outer;
  final AudioItem item;

  Audioplayer_1596259738_589607417a$17(Audioplayer_1596259738_589607417a activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1596259738_589607417a.clearTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    // A null result leaves artist, album and year empty. Title and location always come from the
    // item, and the comment is always blank.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1596259738_589607417a.updateTrackInfoView(this.outer);
    this.outer.showingTrackInfo = true;
    // closeTrackInfo is called after showingTrackInfo is set to true and before dialog 2 is shown.
    Audioplayer_1596259738_589607417a.closeTrackInfo(this.outer);
    this.outer.showDialog(2);
  }
}
