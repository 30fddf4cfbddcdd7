/*
 * Receives loaded TrackInfo for one item, fills the owner's info fields and swaps dialog 3 for
 * dialog 2. A null trackInfo leaves artist, album and genre empty, the comment is always empty,
 * and title and path come from the item. Unlike ShowTrackInfoTask, prepareTrackInfoDialog runs
 * after the fields are set.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final Audioplayer_1596259739_c7e9531b3c owner;

    final AudioItem item;

    TrackInfoLoadedListener(Audioplayer_1596259739_c7e9531b3c owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.path;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
