/*
 * Shows the track-info dialog for one audio item when no TrackInfo is at hand. Only the item's
 * title and location are filled in; artist, album, genre and comment are left empty. The player is
 * then marked as showing track info.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b55073dec3$18
				implements Runnable
{
  final Audioplayer_1596259738_b55073dec3 outer;
  final AudioItem item;

  Audioplayer_1596259738_b55073dec3$18(Audioplayer_1596259738_b55073dec3 audioplayer_1596259738_b55073dec3,
                                       AudioItem audioItem) {
    outer = audioplayer_1596259738_b55073dec3;
    item = audioItem;
  }

  @Override
  public final void run()
				{
          // This leaves the same fields as the null-trackInfo case of $17, but closeTrackInfo runs
          // here before the fields are set.
          outer.removeDialog(3);
	    Audioplayer_1596259738_b55073dec3.clearTrackInfo(outer);
	    Audioplayer_1596259738_b55073dec3.closeTrackInfo(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoLocation = item.location;
    // The view is refreshed only after every field is assigned, so it reads this item's values
    // rather than the previous track's.
    Audioplayer_1596259738_b55073dec3.updateTrackInfoView(outer);
    outer.showingTrackInfo = true;
    outer.showDialog(2);
				}
}
