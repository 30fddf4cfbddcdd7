/*
 * Fills the player's track-info fields from a captured item and the looked-up tag data, then
 * replaces the progress dialog (id 3) with the info dialog (id 2). Title and location always come
 * from the item, while artist, album and genre come from the lookup result.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayer$17 implements com.zenrifen.mejordemusicafunk.TrackInfoListener  {
    final com.zenrifen.mejordemusicafunk.AudioPlayer audioPlayer;
    final com.zenrifen.mejordemusicafunk.AudioItem   audioItem;

    AudioPlayer$17(com.zenrifen.mejordemusicafunk.AudioPlayer player, com.zenrifen.mejordemusicafunk.AudioItem item) {
        audioPlayer = player;
        audioItem   = item;
        return;
    }

    @Override
    public final void onTrackInfo(com.zenrifen.mejordemusicafunk.TrackInfo info) {
        audioPlayer.removeDialog(3);
        com.zenrifen.mejordemusicafunk.AudioPlayer.clearTrackInfo(audioPlayer);
        audioPlayer.infoTitle = audioItem.title;
        // A null result still opens the dialog: the three tag fields become empty strings, so the
        // view never gets null from this branch.
        if (info == null) {
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        else {
            audioPlayer.infoArtist = info.artist;
            audioPlayer.infoAlbum = info.album;
            audioPlayer.infoGenre = info.genre;
        }

        // The comment field is cleared on both branches because the lookup result supplies no
        // comment.
        audioPlayer.infoComment = "";
        audioPlayer.infoLocation = audioItem.location;
        com.zenrifen.mejordemusicafunk.AudioPlayer.updateTrackInfoView(audioPlayer);
        audioPlayer.showingTrackInfo = true;
        // Here closeTrackInfo runs after the fields are filled and showingTrackInfo is set, while
        // AudioPlayer$18 calls it before filling them.
        com.zenrifen.mejordemusicafunk.AudioPlayer.closeTrackInfo(audioPlayer);
        audioPlayer.showDialog(2);
        return;
    }

}
