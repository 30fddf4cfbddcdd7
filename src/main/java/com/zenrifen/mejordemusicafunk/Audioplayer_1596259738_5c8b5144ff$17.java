/*
 * Fills the player's track info fields when info arrives for an item and then shows dialog 2. It
 * removes dialog 3 and clears earlier info first, takes title and location from the item, and
 * takes artist, album and year from the result, using empty strings when the result is null. Genre
 * is always left empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_5c8b5144ff$17 implements TrackInfoListener {
    final Audioplayer_1596259738_5c8b5144ff player;
    final AudioItem item;

    Audioplayer_1596259738_5c8b5144ff$17(Audioplayer_1596259738_5c8b5144ff player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1596259738_5c8b5144ff.clearTrackInfo(this.player);
        this.player.infoTitle = this.item.title;
        if (trackInfo != null) {
        this.player.infoArtist = trackInfo.artist;
        this.player.infoAlbum = trackInfo.album;
        this.player.infoYear = trackInfo.year;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoGenre = "";
        this.player.infoLocation = this.item.location;
        // The view is refreshed from the fields just set, before showingTrackInfo is raised and
        // the dialog shown.
        Audioplayer_1596259738_5c8b5144ff.updateTrackInfoView(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1596259738_5c8b5144ff.closeTrackInfo(this.player);
        this.player.showDialog(2);
    }
}
