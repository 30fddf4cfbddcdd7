/*
 * Shows track info for one AudioItem without any TrackInfo. It replaces dialog 3 with dialog 2,
 * fills in only the item's title and description, and blanks artist, album, genre and comment.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_58106faf1f$18 implements Runnable {

    final Audioplayer_1596259739_58106faf1f outer;

    final AudioItem item;


    Audioplayer_1596259739_58106faf1f$18(Audioplayer_1596259739_58106faf1f audioplayer_1596259739_58106faf1f, AudioItem audioItem) {
        outer =  audioplayer_1596259739_58106faf1f;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description. Unlike the listener path,
        // closeTrackInfo runs before the fields are set.
        outer.removeDialog(3);
        Audioplayer_1596259739_58106faf1f.clearTrackInfo(outer);
        Audioplayer_1596259739_58106faf1f.closeTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // Refreshes the view from the fields just assigned, so it must come after them and before
        // the dialog is shown.
        Audioplayer_1596259739_58106faf1f.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
