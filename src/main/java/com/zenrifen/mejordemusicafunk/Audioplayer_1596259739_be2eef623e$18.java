package com.zenrifen.mejordemusicafunk;

/**
 * Fallback that fills in only the item's title and url. The other fields are set to empty strings.
 */
final class Audioplayer_1596259739_be2eef623e$18 implements Runnable
{
    final Audioplayer_1596259739_be2eef623e this$0;

    final AudioItem val$mediaitem;

    Audioplayer_1596259739_be2eef623e$18(Audioplayer_1596259739_be2eef623e player, AudioItem item)
    {
        this$0 = player;
        val$mediaitem = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1596259739_be2eef623e.clearTrackInfo(this$0);
        // Here closeTrackInfo runs before the fields are set, unlike the track info listener.
        Audioplayer_1596259739_be2eef623e.closeTrackInfo(this$0);
        this$0.infoTitle = val$mediaitem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$mediaitem.location;
        Audioplayer_1596259739_be2eef623e.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
