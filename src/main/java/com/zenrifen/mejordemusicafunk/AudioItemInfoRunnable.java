package com.zenrifen.mejordemusicafunk;

final class AudioItemInfoRunnable
        implements Runnable {

    final Audioplayer_1596259738_4098078465 outer;
    final AudioItem audioItem;

    AudioItemInfoRunnable(Audioplayer_1596259738_4098078465 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    /**
     * Same fields as AudioItemInfoListener with no track info: artist, album, year and comment
     * blank. Here access$5500 runs before the fields are filled.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259738_4098078465.access$5300(outer);
        Audioplayer_1596259738_4098078465.access$5500(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1596259738_4098078465.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
