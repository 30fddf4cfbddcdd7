/*
 * Fills the activity's track-info fields once a lookup for one item ends. It closes dialog 3 and
 * clears old info, then takes title and description from the item, and artist, album and genre
 * from trackInfo when it is non-null or empty strings otherwise; the comment is always empty.
 * After refreshing the view and setting showingTrackInfo it calls closeTrackInfo and shows dialog
 * 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_83fa59b98f$17 implements TrackInfoListener {
    final Audioplayer_1596259738_83fa59b98f activity;
    final AudioItem item;

    Audioplayer_1596259738_83fa59b98f$17(Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f, AudioItem audioItem) {
        this.activity = audioplayer_1596259738_83fa59b98f;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1596259738_83fa59b98f.clearTrackInfo(this.activity);
        Audioplayer_1596259738_83fa59b98f audioplayer_1596259738_83fa59b98f = this.activity;
        AudioItem audioItem = this.item;
        audioplayer_1596259738_83fa59b98f.infoTitle = audioItem.title;
        if (trackInfo != null) {
            audioplayer_1596259738_83fa59b98f.infoArtist = trackInfo.artist;
            audioplayer_1596259738_83fa59b98f.infoAlbum = trackInfo.album;
            audioplayer_1596259738_83fa59b98f.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = audioItem.description;
        Audioplayer_1596259738_83fa59b98f.updateTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1596259738_83fa59b98f.closeTrackInfo(this.activity);
        this.activity.showDialog(2);
    }
}
