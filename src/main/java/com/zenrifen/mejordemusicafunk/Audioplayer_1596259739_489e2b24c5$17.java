package com.zenrifen.mejordemusicafunk;

/**
 * Shows the track information dialog once info for the captured item arrives.
 */
final class Audioplayer_1596259739_489e2b24c5$17
    implements TrackInfoListener
{

    Audioplayer_1596259739_489e2b24c5$17(Audioplayer_1596259739_489e2b24c5 audioplayer_1596259739_489e2b24c5, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_489e2b24c5;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1596259739_489e2b24c5.access$5300(outer);
        outer.trackUrl = item.url;
        // With no track info, the text fields are blanked rather than left from an earlier track.
        if(trackinfo != null)
        {
            outer.trackTitle = trackinfo.title;
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
        } else
        {
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
        }
        outer.trackArt = "";
        outer.trackDuration = item.duration;
        // Runs after every track field is assigned, so it sees the new values.
        Audioplayer_1596259739_489e2b24c5.access$5100(outer);
        outer.infoShown = true;
        Audioplayer_1596259739_489e2b24c5.access$5500(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1596259739_489e2b24c5 outer;
    final AudioItem item;
}
