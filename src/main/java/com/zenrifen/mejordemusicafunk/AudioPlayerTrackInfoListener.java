package com.zenrifen.mejordemusicafunk;

/**
 * {@link TrackInfoListener} showing the info dialog of the {@link AudioPlayer} for an audio item.
 *
 */
final class AudioPlayerTrackInfoListener implements TrackInfoListener {
    final AudioPlayer audioPlayer;
    final AudioItem audioItem;

    AudioPlayerTrackInfoListener(AudioPlayer audioPlayer, AudioItem audioItem) {
        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioPlayer.removeDialog(3);

        audioPlayer.hideTimeSlider();

        // Create a title.
        audioPlayer.infoTitle = audioItem.title;

        // Every field is overwritten, and with empty strings when trackInfo is null, so values
        // from a previously shown item never remain.
        if (trackInfo != null) {
            // Set album title, copyright, and cover link.
            audioPlayer.infoAlbum = trackInfo.album;
            audioPlayer.infoCopyright = trackInfo.copyright;
            audioPlayer.infoCoverLink = trackInfo.coverLink;
        } else {
            audioPlayer.infoAlbum = "";
            audioPlayer.infoCopyright = "";
            audioPlayer.infoCoverLink = "";
        }

        audioPlayer.infoNotes = "";

        // Create a description
        audioPlayer.infoDescription = audioItem.description;

        audioPlayer.loadTrackCover();
        audioPlayer.infoRequested = true;

        // The info fields are all assigned before showDialog is called, so the dialog is opened
        // with this item's values.
        audioPlayer.enableHistory();

        // Show info dialog
        audioPlayer.showDialog(2);
    }
}
