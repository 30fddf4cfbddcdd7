/*
 * Receives fetched metadata for one item and copies artist, album and year into the outer object's
 * info fields, next to the item's title and location. It then refreshes the view and switches from
 * dialog 3 to dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoReadyListener implements TrackInfoListener
{
    final AudioItem item;
    final Audioplayer_1596259739_ca1a5fd559 outer;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_ca1a5fd559.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with the metadata fields blank instead of left
        // over from an earlier track; the comment field is blanked in both cases.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.location;
        Audioplayer_1596259739_ca1a5fd559.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_ca1a5fd559.closeTrackInfo(outer);
        outer.showDialog(2);
    }

    TrackInfoReadyListener(Audioplayer_1596259739_ca1a5fd559 audioplayer_1596259739_ca1a5fd, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_ca1a5fd;
        item = audioitem;
    }
}
