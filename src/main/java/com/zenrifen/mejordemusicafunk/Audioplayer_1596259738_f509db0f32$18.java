package com.zenrifen.mejordemusicafunk;

/**
 * Opens the same track dialog as the metadata listener, but keeps only title, location and track
 * type and leaves every other text field empty.
 */
final class Audioplayer_1596259738_f509db0f32$18 implements Runnable {
    Audioplayer_1596259738_f509db0f32$18(Audioplayer_1596259738_f509db0f32 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259738_f509db0f32.clearTrackInfo(outer);
        Audioplayer_1596259738_f509db0f32.closeTrackInfo(outer);
        outer.infoLocation = item.location;
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoDescription = "";
        outer.infoTrackType = item.trackType;
        Audioplayer_1596259738_f509db0f32.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1596259738_f509db0f32 outer;
    final AudioItem item;
}
