package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_cbaa3b072e$17 implements TrackInfoListener {
    final Audioplayer_1596259739_cbaa3b072e player;
    final AudioItem audioItem;

    Audioplayer_1596259739_cbaa3b072e$17(Audioplayer_1596259739_cbaa3b072e player,
                                         AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the old info cleared before the fields are refilled and dialog 2
        // is shown.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackTitle = audioItem.title;
        // A null trackInfo still shows dialog 2, with artist, album and genre blank.
        if (trackInfo != null) {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackGenre = trackInfo.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackPath = audioItem.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.refreshControls();
        player.showDialog(2);
    }
}
