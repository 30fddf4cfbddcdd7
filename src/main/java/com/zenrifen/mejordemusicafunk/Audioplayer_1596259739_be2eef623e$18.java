/*
 * Shows the track info dialog for the captured item with only its title and location, leaving
 * artist, album, genre and comment empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_be2eef623e$18 implements Runnable
{
    final Audioplayer_1596259739_be2eef623e outer;

    final AudioItem item;

    Audioplayer_1596259739_be2eef623e$18(Audioplayer_1596259739_be2eef623e player, AudioItem item)
    {
        outer = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before info dialog 2 is shown, the same as in the track info
        // listener.
        outer.removeDialog(3);
        Audioplayer_1596259739_be2eef623e.clearTrackInfo(outer);
        // Here closeTrackInfo runs before the fields are set, unlike the track info listener.
        Audioplayer_1596259739_be2eef623e.closeTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_be2eef623e.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
