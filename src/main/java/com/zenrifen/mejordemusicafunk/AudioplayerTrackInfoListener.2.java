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
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {

        // Dialog 3 is closed and the pending request cancelled before dialog 2 is shown.
        this.outer.removeDialog(3);

        Audioplayer.cancelTrackInfoRequest(this.outer);

        this.outer.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoGenre = trackInfo.genre;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        this.outer.trackInfoComment = "";
        this.outer.trackInfoPath = this.item.path;

        Audioplayer.updateTrackInfo(this.outer);

        // Set only after updateTrackInfo has filled the fields.
        this.outer.trackInfoAvailable = true;

        Audioplayer.prepareTrackInfoDialog(this.outer);

        this.outer.showDialog(2);
    }
}
