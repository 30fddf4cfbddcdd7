/*
 * A Runnable that fills the owner's info fields from the item alone, blanking artist, album, genre
 * and comment, then swaps dialog 3 for dialog 2; trackInfoReady is set only after updateTrackInfo,
 * just before showing.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1596259739_c7e9531b3c owner;

    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1596259739_c7e9531b3c owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
