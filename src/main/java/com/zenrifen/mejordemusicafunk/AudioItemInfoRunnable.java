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
     * blank. Here setInfoPanelLinks runs before the fields are filled.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.setDurationLabelToUseStopTimeString();
        outer.setInfoPanelLinks();
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        outer.setHeaderAttribution();
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
