/*
 * Receives track info for an item, removes dialog 3 and resets the player's track state. It then
 * fills the info fields, refreshes the view, updates dialog state and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerTrackInfoListener implements TrackInfoListener {
    final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerTrackInfoListener(AudioPlayer audioPlayer2, AudioItem audioItem) {
        audioPlayer = audioPlayer2;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioPlayer.removeDialog(3);
        AudioPlayer.resetTrackState(audioPlayer);
        audioPlayer.itemName = item.name;
        // A null result still opens dialog 2, with the first three fields set to empty strings
        // instead.
        if (trackInfo != null) {
            audioPlayer.infoFirst = trackInfo.title;
            audioPlayer.infoSecond = trackInfo.artist;
            audioPlayer.infoThird = trackInfo.album;
        } else {
            audioPlayer.infoFirst = "";
            audioPlayer.infoSecond = "";
            audioPlayer.infoThird = "";
        }
        // The fourth field is blank in both branches.
        audioPlayer.infoFourth = "";
        audioPlayer.itemExtra = item.extra;
        AudioPlayer.refreshTrackView(audioPlayer);
        audioPlayer.showTrackInfo = true;
        AudioPlayer.updateDialogState(audioPlayer);
        audioPlayer.showDialog(2);
    }
}
