/*
 * Fills and shows the track-info dialog for one item once its track info arrives. It removes
 * dialog 3, resets the player's info fields, and sets them from the item and the result. It then
 * refreshes the view, marks the dialog as showing and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerTrackInfoListener implements TrackInfoListener {

    final Audioplayer outer;

    private final AudioItem item;

    AudioplayerTrackInfoListener(final Audioplayer audioPlayer, final AudioItem audioItem) {
        super();
        this.outer = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        // Dialog 3 is closed and the pending request cancelled before dialog 2 is shown.
        this.outer.removeDialog(3);

        Audioplayer.clearTrackInfo(this.outer);

        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        // The comment field is blank even when track info is present.
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;

        Audioplayer.updateTrackInfoView(this.outer);

        // Set only after updateTrackInfoView has put the fields into the dialog.
        this.outer.showingTrackInfo = true;

        Audioplayer.closeTrackInfo(this.outer);

        this.outer.showDialog(2);
    }
}
