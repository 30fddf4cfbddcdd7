package com.zenrifen.mejordemusicafunk;

/**
 * Shows the info dialog with only the track's title and source. Every other info field is blanked,
 * so nothing from an earlier track remains.
 */
final class Audioplayer_1596259739_36817a7b9d$18 implements Runnable {
    final Audioplayer_1596259739_36817a7b9d this$0;
    final AudioItem currentTrack;
    
    Audioplayer_1596259739_36817a7b9d$18(Audioplayer_1596259739_36817a7b9d audioplayer1, AudioItem audioitem)
    {
        this$0 = audioplayer1;
        currentTrack = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1596259739_36817a7b9d.clearTrackInfo(this$0);
        Audioplayer_1596259739_36817a7b9d.closeTrackInfo(this$0);
        this$0.infoTitle = currentTrack.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoLocation = currentTrack.location;
        Audioplayer_1596259739_36817a7b9d.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
