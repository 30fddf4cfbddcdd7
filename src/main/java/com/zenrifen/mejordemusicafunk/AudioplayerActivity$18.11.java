/*
 * Opens the track info dialog (2) for an item when only its title and path are known, after
 * closing dialog 3 and clearing the pending request. Artist, album, genre and comment are blanked.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);

        outer.clearPendingRequest();

        outer.resetTrackInfoDialog();

        outer.infoTitle = this.item.title;

        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";

        outer.infoPath = this.item.path;

        outer.refreshTrackInfo();

        outer.showingTrackInfo = true;

        outer.showDialog(2);

    }
}
