/*
 * Fills the player's track-info fields for one AudioItem from a TrackInfo result, then refreshes
 * the view and swaps dialog 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_489e2b24c5$17
    implements TrackInfoListener
{

    Audioplayer_1596259739_489e2b24c5$17(Audioplayer_1596259739_489e2b24c5 audioplayer_1596259739_489e2b24c5, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_489e2b24c5;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_489e2b24c5.clearTrackInfo(outer);
        // Location and duration always come from the item. A null result blanks the title, artist
        // and album, and the genre is always blank.
        outer.infoLocation = item.location;
        if(trackinfo != null)
        {
            outer.infoTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoGenre = "";
        outer.infoDuration = item.duration;
        Audioplayer_1596259739_489e2b24c5.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_489e2b24c5.closeTrackInfo(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1596259739_489e2b24c5 outer;
    final AudioItem item;
}
