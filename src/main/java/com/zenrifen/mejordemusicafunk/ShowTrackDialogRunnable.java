/*
 * Refreshes the outer object's track-info fields from a bare AudioItem, showing only its title and
 * location, and switches from dialog 3 to dialog 2 when run.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogRunnable
    implements Runnable
{
    final AudioItem item;
    final Audioplayer_1596259739_ca1a5fd559 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_ca1a5fd559.clearTrackInfo(outer);
        Audioplayer_1596259739_ca1a5fd559.closeTrackInfo(outer);
        outer.infoTitle = item.title;
        // No metadata is available here, so artist, album, year and comment are blanked rather
        // than left over from an earlier track.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_ca1a5fd559.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    ShowTrackDialogRunnable(Audioplayer_1596259739_ca1a5fd559 audioplayer_1596259739_ca1a5fd, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_ca1a5fd;
        item = audioitem;
    }
}
