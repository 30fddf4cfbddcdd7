/*
 * Shows dialog 2 with only the item's title and location after removing dialog 3, leaving artist,
 * album, genre and comment empty. Unlike the TrackInfo callback, it calls closeTrackInfo before
 * assigning the fields.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_208ef63022$18 implements Runnable
{
       
       Audioplayer_1596259739_208ef63022$18(Audioplayer_1596259739_208ef63022 activity, AudioItem audioitem)
       {
        super();
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_208ef63022.clearTrackInfo(outer);
        Audioplayer_1596259739_208ef63022.closeTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_208ef63022.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1596259739_208ef63022 outer;

   
}
