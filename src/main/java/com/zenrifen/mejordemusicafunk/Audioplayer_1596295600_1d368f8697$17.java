/*
 * Fills the activity's track-info fields from a TrackInfo result and the captured AudioItem,
 * refreshes the view, then shows dialog 2 in place of dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596295600_1d368f8697$17
implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1596295600_1d368f8697 outer;

    Audioplayer_1596295600_1d368f8697$17(Audioplayer_1596295600_1d368f8697 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the fields cleared before they are refilled, so nothing from the
        // previous track is left.
        this.outer.removeDialog(3);
        Audioplayer_1596295600_1d368f8697.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with blank artist, album and genre; the title and
        // location always come from the item.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596295600_1d368f8697.updateTrackInfoView(this.outer);
        this.outer.showingTrackInfo = true;
        // closeTrackInfo runs only after the view is updated and the flag is set.
        Audioplayer_1596295600_1d368f8697.closeTrackInfo(this.outer);
        this.outer.showDialog(2);
    }
}
