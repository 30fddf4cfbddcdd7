/*
 * Shows the track-info dialog 2 without any lookup result. After closing dialog 3 and clearing and
 * closing earlier info, it takes title and description from the item and sets artist, album, genre
 * and comment to empty strings. Unlike $17, closeTrackInfo runs before the fields are filled, not
 * after the view update.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_83fa59b98f$18 implements Runnable {
    final Audioplayer_1596259738_83fa59b98f activity;
    final AudioItem item;

    Audioplayer_1596259738_83fa59b98f$18(Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f, AudioItem audioItem) {
        this.activity = audioplayer_1596259738_83fa59b98f;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596259738_83fa59b98f.clearTrackInfo(this.activity);
        Audioplayer_1596259738_83fa59b98f.closeTrackInfo(this.activity);
        Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f = this.activity;
        AudioItem audioItem = this.item;
        audioplayer_1596259738_83fa59b98f.infoTitle = audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = audioItem.description;
        Audioplayer_1596259738_83fa59b98f.updateTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
