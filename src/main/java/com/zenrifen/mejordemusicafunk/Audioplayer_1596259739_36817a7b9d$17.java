/*
 * Handles the track info for currentTrack. It removes dialog 3, clears the outer player's info
 * fields and refills them, then shows dialog 2. When trackinfo is null, artist, album and year
 * become empty strings. Title and location always come from the AudioItem, and the comment field
 * is always empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_36817a7b9d$17 implements TrackInfoListener {
    final Audioplayer_1596259739_36817a7b9d outer;
    final AudioItem currentTrack;
    
    Audioplayer_1596259739_36817a7b9d$17(Audioplayer_1596259739_36817a7b9d audioplayer1, AudioItem audioitem)
    {
        outer = audioplayer1;
        currentTrack = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_36817a7b9d.clearTrackInfo(outer);
        outer.infoTitle = currentTrack.title;
        if(trackinfo != null)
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
		outer.infoLocation = currentTrack.location;
		Audioplayer_1596259739_36817a7b9d.updateTrackInfoView(outer);
        // showingTrackInfo is set after the info view is updated and before closeTrackInfo and
        // showDialog are called.
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_36817a7b9d.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
