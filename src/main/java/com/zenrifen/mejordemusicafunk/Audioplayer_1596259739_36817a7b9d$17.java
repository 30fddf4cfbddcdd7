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
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.recycleBitmaps();
        this$0.infoTitle = currentTrack.title;
        // A null result still opens the info dialog, with the three info fields blanked rather
        // than left over from the previous track.
        if(trackinfo != null)
        {
            this$0.infoPrimary = trackinfo.primaryInfo;
            this$0.infoSecondary = trackinfo.secondaryInfo;
            this$0.infoExtra = trackinfo.extraInfo;
        } else
        {
            this$0.infoPrimary = "";
            this$0.infoSecondary = "";
            this$0.infoExtra = "";
        }
        // The comment field is cleared in both branches, since the listener never supplies one.
        this$0.infoComment = "";
		this$0.infoSource = currentTrack.source;
		this$0.fillMediaInfo();
        this$0.showingTrackInfo = true;
        this$0.translateTrackInfo();
        this$0.showDialog(2);
    }
}
