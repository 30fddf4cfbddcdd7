package com.zenrifen.mejordemusicafunk;

/**
 * This shows dialog 2 with only the title and path from audioItem. All other fields are blank.
 */
final class Audioplayer_1596259739_cbaa3b072e$18 implements Runnable {
    final Audioplayer_1596259739_cbaa3b072e player;
    final AudioItem audioItem;

    Audioplayer_1596259739_cbaa3b072e$18(Audioplayer_1596259739_cbaa3b072e player,
                                         AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Controls are refreshed before the fields are set here, unlike the TrackInfo listener,
        // which refreshes after.
        player.refreshControls();
        player.trackTitle = audioItem.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackPath = audioItem.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
