/*
 * Fills the outer player's track-info fields for one audio item from a TrackInfo callback, then
 * shows dialog 2. Title and location always come from the item. Artist, album and genre come from
 * the TrackInfo, or become empty strings when it is null.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_b55073dec3$17
				implements TrackInfoListener
{
  final Audioplayer_1596259738_b55073dec3 outer;
  final AudioItem item;

  Audioplayer_1596259738_b55073dec3$17(Audioplayer_1596259738_b55073dec3 audioplayer_1596259738_b55073dec3,
                                       AudioItem audioItem) {
    outer = audioplayer_1596259738_b55073dec3;
    item = audioItem;
  }


  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
				{
          // clearTrackInfo runs before any field is assigned, so the values set below are the ones
          // the view update reads.
          outer.removeDialog(3);
	Audioplayer_1596259738_b55073dec3.clearTrackInfo(outer);

    outer.infoTitle = item.title;
	if (trackInfo != null)
					{
        outer.infoArtist = trackInfo.artist;
        outer.infoAlbum = trackInfo.album;
        outer.infoGenre = trackInfo.genre;
					}
	else
					{
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
					}
    // The comment field is blanked in both branches, because TrackInfo supplies nothing for it
    // here.
    outer.infoComment = "";
    outer.infoLocation = item.location;
    Audioplayer_1596259738_b55073dec3.updateTrackInfoView(outer);
      outer.showingTrackInfo = true;
	Audioplayer_1596259738_b55073dec3.closeTrackInfo(outer);
      outer.showDialog(2);
				}
}
