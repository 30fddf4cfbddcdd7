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

        audioPlayer.hideTimeSlider();

        audioPlayer.enableHistory();

        // Create a title
        audioPlayer.infoTitle = audioItem.title;

        // No track info available
        audioPlayer.infoAlbum = "";
        audioPlayer.infoCopyright = "";
        audioPlayer.infoCoverLink = "";

        audioPlayer.infoNotes = "";

        audioPlayer.infoDescription = audioItem.description;

        // The cover is requested after the cover link has been cleared for this item.
        audioPlayer.loadTrackCover();
        audioPlayer.infoRequested = true;

        // Show info dialog
        audioPlayer.showDialog(2);
    }
}
