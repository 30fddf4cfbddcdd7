/*
 * Fills the player's track-info fields for one item when its info arrives, then replaces dialog 3
 * with dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_7e47f50eed$17 implements TrackInfoListener {
    final Audioplayer_1596259739_7e47f50eed audioplayer;
    final AudioItem item;

    Audioplayer_1596259739_7e47f50eed$17(final Audioplayer_1596259739_7e47f50eed audioplayer, final AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1596259739_7e47f50eed.clearTrackInfo(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        // The title and description always come from the item. A null info leaves artist, album
        // and genre blank, and the comment is blanked in both cases.
        if (info != null) {
            this.audioplayer.infoArtist = info.artist;
            this.audioplayer.infoAlbum = info.album;
            this.audioplayer.infoGenre = info.genre;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        // The view is refreshed from the fields just set, before closeTrackInfo and showDialog(2)
        // run.
        Audioplayer_1596259739_7e47f50eed.updateTrackInfoView(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        Audioplayer_1596259739_7e47f50eed.closeTrackInfo(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
