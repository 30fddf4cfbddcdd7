/*
 * Runnable that shows the track-info dialog for an item using only its title and location, with
 * artist, album, genre and comment left blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a1f25b95a6$18
  implements Runnable
{
  final Audioplayer_1596259738_a1f25b95a6 activity;
  final AudioItem item;

  Audioplayer_1596259738_a1f25b95a6$18(Audioplayer_1596259738_a1f25b95a6 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audioplayer_1596259738_a1f25b95a6.clearTrackInfo(this.activity);
    // Unlike the track-info callback, this calls closeTrackInfo before the fields are filled and
    // before showingTrackInfo is set.
    Audioplayer_1596259738_a1f25b95a6.closeTrackInfo(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.location;
    Audioplayer_1596259738_a1f25b95a6.updateTrackInfoView(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
