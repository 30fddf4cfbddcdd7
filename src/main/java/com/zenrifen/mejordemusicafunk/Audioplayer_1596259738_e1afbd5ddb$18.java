/*
 * Runnable that shows dialog 2 for an item without track details: title and location come from the
 * item, and the other fields are set to empty strings.
 */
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
        // Unlike the track-info listener, closeTrackInfo runs here before the fields are filled,
        // not after showingTrackInfo is set.
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoLyrics = "";
        this.outer.infoLocation = this.item.location;
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.updateTrackInfoView(this.outer);
        // Set after updateTrackInfoView, matching the order in the track-info listener.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
    private final com.zenrifen.mejordemusicafunk.AudioItem item;
}
