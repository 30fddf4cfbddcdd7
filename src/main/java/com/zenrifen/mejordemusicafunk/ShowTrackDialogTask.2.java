package com.zenrifen.mejordemusicafunk;

/**
 * Shows an item without looking up track info. Only title and description are set, and the other
 * fields are blanked.
 */
final class ShowTrackDialogTask implements Runnable {
    final AudioPlayer this$0;
    final AudioItem val$item;

    ShowTrackDialogTask(AudioPlayer audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        AudioPlayer.clearTrackInfo(this$0);
        AudioPlayer.closeTrackInfo(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        AudioPlayer.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
