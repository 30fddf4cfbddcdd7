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
     * blank. Here closeTrackInfo runs before the fields are filled.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259738_4098078465.clearTrackInfo(outer);
        Audioplayer_1596259738_4098078465.closeTrackInfo(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1596259738_4098078465.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
