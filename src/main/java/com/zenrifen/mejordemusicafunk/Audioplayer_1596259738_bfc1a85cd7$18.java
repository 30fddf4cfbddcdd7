package com.zenrifen.mejordemusicafunk;

/**
 * Opens the details dialog without track info. Artist, album and comment are blank; only title,
 * location and description come from the item.
 */
final class Audioplayer_1596259738_bfc1a85cd7$18 implements Runnable {

    Audioplayer_1596259738_bfc1a85cd7$18(Audioplayer_1596259738_bfc1a85cd7 audioplayer, AudioItem audioitem)
    {
    	outer = audioplayer;
    	item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1596259738_bfc1a85cd7.clearTrackInfo(outer);
        // Runs before the fields are filled, unlike the order in $17.
        Audioplayer_1596259738_bfc1a85cd7.closeTrackInfo(outer);
        outer.infoLocation = item.location;
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259738_bfc1a85cd7.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1596259738_bfc1a85cd7 outer;
    final AudioItem item;
}
