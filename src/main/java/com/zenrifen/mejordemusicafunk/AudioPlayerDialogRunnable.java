package com.zenrifen.mejordemusicafunk;

/**
 * Same update as onTrackInfo with no info: all four info fields end up empty.
 */
final class AudioPlayerDialogRunnable implements Runnable {
    final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerDialogRunnable(AudioPlayer audioPlayer2, AudioItem audioItem) {
        audioPlayer = audioPlayer2;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before state is reset and dialog 2 is shown.
        audioPlayer.removeDialog(3);
        AudioPlayer.resetTrackState(audioPlayer);
        AudioPlayer.updateDialogState(audioPlayer);
        audioPlayer.itemName = item.name;
        audioPlayer.infoFirst = "";
        audioPlayer.infoSecond = "";
        audioPlayer.infoThird = "";
        audioPlayer.infoFourth = "";
        audioPlayer.itemExtra = item.extra;
        AudioPlayer.refreshTrackView(audioPlayer);
        audioPlayer.showTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
