package com.zenrifen.mejordemusicafunk;

/**
 * Fallback with no track info: fills the same fields as the info listener, all blank except title,
 * URL and duration.
 */
final class Audioplayer_1596259739_489e2b24c5$18
    implements Runnable
{

    Audioplayer_1596259739_489e2b24c5$18(Audioplayer_1596259739_489e2b24c5 audioplayer_1596259739_489e2b24c5, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_489e2b24c5;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_489e2b24c5.clearTrackInfo(outer);
        // Runs before the fields are reset and before showingTrackInfo is set, unlike the info listener,
        // which calls it after both.
        Audioplayer_1596259739_489e2b24c5.closeTrackInfo(outer);
        outer.infoLocation = item.location;
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoDuration = item.duration;
        Audioplayer_1596259739_489e2b24c5.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1596259739_489e2b24c5 outer;
    final AudioItem item;
}
