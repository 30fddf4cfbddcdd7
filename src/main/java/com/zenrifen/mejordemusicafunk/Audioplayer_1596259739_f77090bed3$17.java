/*
 * Fills the outer activity's track-info fields from the item and the received TrackInfo, refreshes
 * the view and then swaps dialog 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_f77090bed3$17 implements TrackInfoListener {
    final Audioplayer_1596259739_f77090bed3 outer;
    final AudioItem item;

    Audioplayer_1596259739_f77090bed3$17(Audioplayer_1596259739_f77090bed3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    // impl TrackInfoListener
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed first and the old fields cleared, so no stale values survive into
        // the new dialog.
        outer.removeDialog(3);
        Audioplayer_1596259739_f77090bed3.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre left empty.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259739_f77090bed3.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_f77090bed3.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
