package com.zenrifen.mejordemusicafunk;

/**
 * {@link Runnable} showing the info dialog of the {@link AudioPlayer} for an audio item without track info.
 *
 */
final class AudioPlayerTrackInfoRunnable implements Runnable {
    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    AudioPlayerTrackInfoRunnable(AudioPlayer audioPlayer, AudioItem audioItem) {
        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);

        AudioPlayer.clearTrackInfo(audioPlayer);

        AudioPlayer.closeTrackInfo(audioPlayer);

        // Create a title
        audioPlayer.infoTitle = audioItem.title;

        // No track info available
        audioPlayer.infoAlbum = "";
        audioPlayer.infoYear = "";
        audioPlayer.infoArtist = "";

        audioPlayer.infoComment = "";

        audioPlayer.infoDescription = audioItem.description;

        // The info is put into the dialog after it has been cleared for this item.
        AudioPlayer.updateTrackInfoView(audioPlayer);
        audioPlayer.showingTrackInfo = true;

        // Show info dialog
        audioPlayer.showDialog(2);
    }
}
