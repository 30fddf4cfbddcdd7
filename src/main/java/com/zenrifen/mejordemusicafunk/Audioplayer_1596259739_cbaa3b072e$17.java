/*
 * Copies the TrackInfo result for one audio item into the player's info fields and shows dialog 2
 * in place of dialog 3.
 */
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
        player.removeDialog(3);
        Audioplayer_1596259739_cbaa3b072e.clearTrackInfo(player);
        player.infoTitle = audioItem.title;
        // A null TrackInfo still shows the dialog, with empty artist, album and genre, while the
        // title and location always come from the audio item.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // The comment is never taken from TrackInfo, so it is cleared on every call.
        player.infoComment = "";
        player.infoLocation = audioItem.location;
        Audioplayer_1596259739_cbaa3b072e.updateTrackInfoView(player);
        player.showingTrackInfo = true;
        Audioplayer_1596259739_cbaa3b072e.closeTrackInfo(player);
        player.showDialog(2);
    }
}
