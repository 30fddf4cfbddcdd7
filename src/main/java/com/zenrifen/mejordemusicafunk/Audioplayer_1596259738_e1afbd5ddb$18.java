package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_e1afbd5ddb$18 implements java.lang.Runnable {
    Audioplayer_1596259738_e1afbd5ddb$18(final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer, final com.zenrifen.mejordemusicafunk.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.clearTrackInfo(this.outer);
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.resetPlayback(this.outer);
        this.outer.title = this.item.c;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.lyrics = "";
        this.outer.url = this.item.d;
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.updateDisplay(this.outer);
        // Set after updateDisplay, matching the order in the track-info listener.
        this.outer.loaded = true;
        this.outer.showDialog(2);
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
    private final com.zenrifen.mejordemusicafunk.AudioItem item;
}
