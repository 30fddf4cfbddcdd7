/*
 * Callback that, once track info arrives, removes dialog 3, refills the info fields from the item
 * and the result, refreshes the info view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a1f25b95a6$17
  implements TrackInfoListener
{
  final Audioplayer_1596259738_a1f25b95a6 activity;
  final AudioItem item;

  Audioplayer_1596259738_a1f25b95a6$17(Audioplayer_1596259738_a1f25b95a6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1596259738_a1f25b95a6.clearTrackInfo(this.activity);
    this.activity.infoTitle = this.item.title;
    // A null result still shows the dialog, with artist, album and genre blank; title and location
    // always come from the item.
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.location;
    Audioplayer_1596259738_a1f25b95a6.updateTrackInfoView(this.activity);
    // The flag is set before closeTrackInfo is called and before dialog 2 is shown.
    this.activity.showingTrackInfo = true;
    Audioplayer_1596259738_a1f25b95a6.closeTrackInfo(this.activity);
    this.activity.showDialog(2);
  }
}
