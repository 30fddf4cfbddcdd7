/*
 * Fills the activity's info fields for one AudioItem when its TrackInfo arrives, then replaces
 * dialog 3 with dialog 2. Title and location always come from the item, and the comment is always
 * empty. Artist, album and genre come from the TrackInfo, or are empty strings when it is null.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_208ef63022$17 implements TrackInfoListener
{

    Audioplayer_1596259739_208ef63022$17(Audioplayer_1596259739_208ef63022 activity, AudioItem item1)
    {
        outer = activity;
        item = item1;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti)
    {
        outer.removeDialog(3);
        // clearTrackInfo runs before the fields are assigned, and updateTrackInfoView runs after
        // they are.
        Audioplayer_1596259739_208ef63022.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        if(ti != null)
        {
            outer.infoArtist = ti.artist;
            outer.infoAlbum = ti.album;
            outer.infoGenre = ti.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_208ef63022.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_208ef63022.closeTrackInfo(outer);
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1596259739_208ef63022 outer;

}
