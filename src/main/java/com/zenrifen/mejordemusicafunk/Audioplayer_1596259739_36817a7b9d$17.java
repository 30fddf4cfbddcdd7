package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_36817a7b9d$17 implements TrackInfoListener {
    final Audioplayer_1596259739_36817a7b9d this$0;
    final AudioItem currentTrack;
    
    Audioplayer_1596259739_36817a7b9d$17(Audioplayer_1596259739_36817a7b9d audioplayer1, AudioItem audioitem)
    {
        this$0 = audioplayer1;
        currentTrack = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1596259739_36817a7b9d.clearTrackInfo(this$0);
        this$0.infoTitle = currentTrack.title;
        // A null result still opens the info dialog, with the three info fields blanked rather
        // than left over from the previous track.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // The comment field is cleared in both branches, since the listener never supplies one.
        this$0.infoComment = "";
		this$0.infoLocation = currentTrack.location;
		Audioplayer_1596259739_36817a7b9d.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1596259739_36817a7b9d.closeTrackInfo(this$0);
        this$0.showDialog(2);
    }
}
