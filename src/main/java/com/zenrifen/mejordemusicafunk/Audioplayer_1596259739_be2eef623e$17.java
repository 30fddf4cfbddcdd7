/*
 * Fills the player's track info fields from a lookup result, using empty artist, album and genre
 * when the result is null, then refreshes the view and shows the info dialog.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_be2eef623e$17 implements TrackInfoListener
{
    final Audioplayer_1596259739_be2eef623e outer;

    final AudioItem item;

    Audioplayer_1596259739_be2eef623e$17(Audioplayer_1596259739_be2eef623e player, AudioItem item)
    {
        outer = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first. Dialog 2 is shown only after every field is filled and
        // showingTrackInfo is set.
        outer.removeDialog(3);
        // Earlier values are cleared first, so no field from a previous track carries over.
        Audioplayer_1596259739_be2eef623e.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is always blank, even when trackinfo is present.
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_be2eef623e.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_be2eef623e.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
