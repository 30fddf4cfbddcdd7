/*
 * Fills the activity's track info fields when a TrackInfo lookup returns, then calls
 * showDialog(2). Title and description always come from the stored item, while genre is always
 * blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a76778cd0c$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_a76778cd0c activity;
  final AudioItem item;
  
  Audioplayer_1596259738_a76778cd0c$17(Audioplayer_1596259738_a76778cd0c activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1596259738_a76778cd0c.clearTrackInfo(activity);
    activity.infoTitle = item.title;
    // A null result still shows the dialog, with blank artist, album and year.
    if (trackInfo != null)
    {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoYear = trackInfo.year;
    }
    else
    {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoYear = "";
    }
    activity.infoGenre = "";
    activity.infoDescription = item.description;
    Audioplayer_1596259738_a76778cd0c.updateTrackInfoView(activity);
    activity.showingTrackInfo = true;
    Audioplayer_1596259738_a76778cd0c.closeTrackInfo(activity);
    activity.showDialog(2);
  }
}
