package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_be2eef623e$17 implements TrackInfoListener
{
    final Audioplayer_1596259739_be2eef623e this$0;

    final AudioItem val$mediaitem;

    Audioplayer_1596259739_be2eef623e$17(Audioplayer_1596259739_be2eef623e player, AudioItem item)
    {
        this$0 = player;
        val$mediaitem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first. Dialog 2 is shown only after every field is filled and
        // showingTrackInfo is set.
        this$0.removeDialog(3);
        Audioplayer_1596259739_be2eef623e.clearTrackInfo(this$0);
        this$0.infoTitle = val$mediaitem.title;
        // With no track info, artist, album and genre are set to empty strings so values from an
        // earlier track are not shown.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        }
        else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = val$mediaitem.location;
        Audioplayer_1596259739_be2eef623e.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1596259739_be2eef623e.closeTrackInfo(this$0);
        this$0.showDialog(2);
    }
}
