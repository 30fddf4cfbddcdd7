/*
 * Fills the player's track-info fields from an item and shows dialog 2. It first removes dialog 3
 * and clears and closes any earlier track info. Only the title and location come from the item.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerDialogRunnable implements Runnable {
    final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerDialogRunnable(AudioPlayer audioPlayer2, AudioItem audioItem) {
        audioPlayer = audioPlayer2;
        item = audioItem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        AudioPlayer.clearTrackInfo(audioPlayer);
        AudioPlayer.closeTrackInfo(audioPlayer);
        audioPlayer.infoTitle = item.title;
        // Artist, album, year and genre are set to empty strings, not left with their earlier
        // values.
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoYear = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoLocation = item.location;
        AudioPlayer.updateTrackInfoView(audioPlayer);
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
