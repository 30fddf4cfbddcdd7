/*
 * Runnable that copies one AudioItem's title and description into the AudioPlayer's track fields,
 * blanks the rest, refreshes the info view and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogTask implements Runnable {
    final AudioPlayer outer;
    final AudioItem item;

    ShowTrackDialogTask(AudioPlayer audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioPlayer.clearTrackInfo(outer);
        AudioPlayer.closeTrackInfo(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        AudioPlayer.updateTrackInfoView(outer);
        // Set before showDialog, so the flag already reads true while the dialog is built.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
