/*
 * Fills the activity's track info fields from the stored item alone, without any lookup result,
 * then calls showDialog(2).
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_a76778cd0c$18
  implements Runnable
{
  final Audioplayer_1596259738_a76778cd0c activity;
  final AudioItem item;
  
  Audioplayer_1596259738_a76778cd0c$18(Audioplayer_1596259738_a76778cd0c activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1596259738_a76778cd0c.clearTrackInfo(activity);
    Audioplayer_1596259738_a76778cd0c.closeTrackInfo(activity);
    activity.infoTitle = item.title;
    // Artist, album, year and genre are blanked because only the item's own title and description
    // are known here.
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoYear = "";
    activity.infoGenre = "";
    activity.infoDescription = item.description;
    Audioplayer_1596259738_a76778cd0c.updateTrackInfoView(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
