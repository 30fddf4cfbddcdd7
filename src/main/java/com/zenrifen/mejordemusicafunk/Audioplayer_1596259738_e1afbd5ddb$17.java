/*
 * Track-info callback for one AudioItem that refills the outer's info fields and shows dialog 2.
 * Title and location always come from the item and lyrics are always emptied. Artist, album and
 * genre come from the TrackInfo, or become empty strings when it is null.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_e1afbd5ddb$17 implements com.zenrifen.mejordemusicafunk.TrackInfoListener {
    Audioplayer_1596259738_e1afbd5ddb$17(final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer, final com.zenrifen.mejordemusicafunk.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final com.zenrifen.mejordemusicafunk.TrackInfo track) {
        // Dialog 3 is removed before the fields change, and dialog 2 is shown only after showingTrackInfo is
        // set.
        this.outer.removeDialog(3);
        // clearTrackInfo is called before any field is assigned, so the values set below are the
        // ones that updateTrackInfoView reads.
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null TrackInfo yields empty strings rather than nulls, so the view always gets
        // non-null artist, album and genre.
        if (track != null) {
            this.outer.infoArtist = track.artist;
            this.outer.infoAlbum = track.album;
            this.outer.infoGenre = track.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoLyrics = "";
        this.outer.infoLocation = this.item.location;
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        // Runs after showingTrackInfo is true and the display is updated.
        com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.closeTrackInfo(this.outer);
        this.outer.showDialog(2);
    }

    private final com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb outer;
    private final com.zenrifen.mejordemusicafunk.AudioItem item;
}
