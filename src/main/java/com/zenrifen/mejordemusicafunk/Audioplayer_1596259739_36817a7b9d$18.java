/*
 * Shows dialog 2 with only the AudioItem's title and location and every other info field empty,
 * after removing dialog 3. Unlike the TrackInfoListener variant, it calls closeTrackInfo before
 * filling the fields and never reads a TrackInfo.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_36817a7b9d$18 implements Runnable {
    final Audioplayer_1596259739_36817a7b9d outer;
    final AudioItem currentTrack;
    
    Audioplayer_1596259739_36817a7b9d$18(Audioplayer_1596259739_36817a7b9d audioplayer1, AudioItem audioitem)
    {
        outer = audioplayer1;
        currentTrack = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1596259739_36817a7b9d.clearTrackInfo(outer);
        Audioplayer_1596259739_36817a7b9d.closeTrackInfo(outer);
        outer.infoTitle = currentTrack.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoLocation = currentTrack.location;
        Audioplayer_1596259739_36817a7b9d.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
