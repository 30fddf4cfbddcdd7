/*
 * Shows dialog 2 for one audio item with only its title and location, leaving artist, album, genre
 * and comment empty, after removing dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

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
        Audioplayer_1596259739_cbaa3b072e.clearTrackInfo(player);
        // Dialog 2 is dropped before the fields are set here, unlike the TrackInfo listener,
        // which drops it after.
        Audioplayer_1596259739_cbaa3b072e.closeTrackInfo(player);
        player.infoTitle = audioItem.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoLocation = audioItem.location;
        // updateTrackInfoView runs only after all six fields are assigned, so the view reads this
        // item's values rather than a mix with an earlier item's.
        Audioplayer_1596259739_cbaa3b072e.updateTrackInfoView(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
