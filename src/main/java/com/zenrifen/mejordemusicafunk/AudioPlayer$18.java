/*
 * Opens the info dialog (id 2) without any tag lookup, after removing dialog 3. Only the item's
 * title and location are filled; artist, album, genre and comment are left blank.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayer$18 implements java.lang.Runnable {
    final com.zenrifen.mejordemusicafunk.AudioPlayer audioPlayer;
    final com.zenrifen.mejordemusicafunk.AudioItem   audioItem;

    AudioPlayer$18(com.zenrifen.mejordemusicafunk.AudioPlayer player, com.zenrifen.mejordemusicafunk.AudioItem item) {
        audioPlayer = player;
        audioItem   = item;
        return;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        com.zenrifen.mejordemusicafunk.AudioPlayer.clearTrackInfo(audioPlayer);
        com.zenrifen.mejordemusicafunk.AudioPlayer.closeTrackInfo(audioPlayer);
        audioPlayer.infoTitle = audioItem.title;
        // All tag fields are set to empty strings rather than null, matching the null-result path
        // of AudioPlayer$17.
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoLocation = audioItem.location;
        com.zenrifen.mejordemusicafunk.AudioPlayer.updateTrackInfoView(audioPlayer);
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
        return;
    }
}
