package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_e1afbd5ddb$17 implements com.zenrifen.mejordemusicafunk.TrackInfoListener {
    Audioplayer_1596259738_e1afbd5ddb$17(final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer, final com.zenrifen.mejordemusicafunk.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final com.zenrifen.mejordemusicafunk.TrackInfo track) {
        // Dialog 3 is removed before the fields change, and dialog 2 is shown only after loaded is
        // set.
        this.outer.removeDialog(3);
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.clearTrackInfo(this.outer);
        this.outer.title = this.item.c;
        // A null track leaves empty strings rather than null, so the display never gets null text.
        if (track != null) {
            this.outer.artist = track.c;
            this.outer.album = track.d;
            this.outer.genre = track.e;
        } else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }
        this.outer.lyrics = "";
        this.outer.url = this.item.d;
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.updateDisplay(this.outer);
        this.outer.loaded = true;
        // Runs after loaded is true and the display is updated.
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.resetPlayback(this.outer);
        this.outer.showDialog(2);
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
    private final com.zenrifen.mejordemusicafunk.AudioItem item;
}
