/*
 * Fallback task that shows only the item's title and description in dialog 2, with every other
 * info field blank.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_f77090bed3$18 implements Runnable {
    final Audioplayer_1596259739_f77090bed3 outer;
    final AudioItem item;

    Audioplayer_1596259739_f77090bed3$18(Audioplayer_1596259739_f77090bed3 outer,
            AudioItem item){
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259739_f77090bed3.clearTrackInfo(outer);
        // Unlike the TrackInfo listener, this closes the track info before filling the fields and
        // raising the showing flag.
        Audioplayer_1596259739_f77090bed3.closeTrackInfo(outer);
        // display minimal track info
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259739_f77090bed3.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
