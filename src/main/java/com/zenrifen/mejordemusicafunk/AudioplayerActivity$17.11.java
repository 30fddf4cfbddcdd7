/*
 * Receives track info for an audio item. It closes dialog 3, clears the pending request, copies
 * the item's title and path and the info's artist, album and genre into the activity, refreshes
 * the view, marks the info as showing and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

/**
 * Callback that fills in the track info and shows its dialog.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);

        outer.clearPendingRequest();

        outer.infoTitle = this.item.title;

        // A null result still opens the dialog, with empty strings instead of nulls for artist,
        // album and genre.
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
        outer.infoPath = this.item.path;

        outer.refreshTrackInfo();

        outer.showingTrackInfo = true;

        outer.resetTrackInfoDialog();

        outer.showDialog(2);

    }
}
