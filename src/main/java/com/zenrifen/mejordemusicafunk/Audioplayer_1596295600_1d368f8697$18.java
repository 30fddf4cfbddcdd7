/*
 * Runnable that opens track info for the captured item with only its title and location filled in
 * and the other fields blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596295600_1d368f8697$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_1596295600_1d368f8697 outer;

    Audioplayer_1596295600_1d368f8697$18(Audioplayer_1596295600_1d368f8697 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Unlike the TrackInfo listener, closeTrackInfo runs here before the fields are refilled
        // and the view updated.
        this.outer.removeDialog(3);
        Audioplayer_1596295600_1d368f8697.clearTrackInfo(this.outer);
        Audioplayer_1596295600_1d368f8697.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // Artist, album, genre and comment are always blank because this path has no track
        // metadata.
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596295600_1d368f8697.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
