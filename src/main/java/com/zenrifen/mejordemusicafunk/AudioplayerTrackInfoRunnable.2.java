package com.zenrifen.mejordemusicafunk;

final class AudioplayerTrackInfoRunnable implements Runnable {

    final Audioplayer outer;

    private final AudioItem item;

    AudioplayerTrackInfoRunnable(final Audioplayer audioPlayer, final AudioItem audioItem) {
        super();
        this.outer = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {

        // Used when no track info could be fetched: shows dialog 2 with the title and path only,
        // and the other fields blank.
        this.outer.removeDialog(3);

        Audioplayer.cancelTrackInfoRequest(this.outer);

        Audioplayer.prepareTrackInfoDialog(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoGenre = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoPath = this.item.path;

        Audioplayer.updateTrackInfo(this.outer);

        this.outer.trackInfoAvailable = true;
        this.outer.showDialog(2);
    }
}
