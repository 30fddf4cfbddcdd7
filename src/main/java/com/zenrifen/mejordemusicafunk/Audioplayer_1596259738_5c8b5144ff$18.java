/*
 * Shows dialog 2 with only the item's title and location: it removes dialog 3, clears and closes
 * earlier info, blanks artist, album, year and genre, refreshes the info view and marks track info
 * as shown.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c8b5144ff$18 implements Runnable {
    final Audioplayer_1596259738_5c8b5144ff player;
    final AudioItem item;

    Audioplayer_1596259738_5c8b5144ff$18(Audioplayer_1596259738_5c8b5144ff player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1596259738_5c8b5144ff.clearTrackInfo(this.player);
        // closeTrackInfo runs here before the fields are filled, whereas the TrackInfoListener in
        // $17 calls it after setting showingTrackInfo.
        Audioplayer_1596259738_5c8b5144ff.closeTrackInfo(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoGenre = "";
        this.player.infoLocation = this.item.location;
        Audioplayer_1596259738_5c8b5144ff.updateTrackInfoView(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
