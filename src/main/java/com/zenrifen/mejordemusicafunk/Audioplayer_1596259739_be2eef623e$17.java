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
        // trackInfoShown is set.
        this$0.removeDialog(3);
        Audioplayer_1596259739_be2eef623e.access$5300(this$0);
        this$0.trackTitle = val$mediaitem.title;
        // With no track info, artist, album and genre are set to empty strings so values from an
        // earlier track are not shown.
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        }
        else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackUrl = val$mediaitem.url;
        Audioplayer_1596259739_be2eef623e.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1596259739_be2eef623e.access$5500(this$0);
        this$0.showDialog(2);
    }
}
