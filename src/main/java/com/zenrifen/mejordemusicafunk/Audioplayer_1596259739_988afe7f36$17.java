/*
 * Fills the activity's track info fields for one audio item from fetched info, then shows dialog 2
 * in place of dialog 3.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_988afe7f36$17
implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$17(Audioplayer_1596259739_988afe7f36 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed first, and dialog 2 is shown only after the fields and view are
        // updated.
        this.activity.removeDialog(3);
        Audioplayer_1596259739_988afe7f36.clearTrackInfo(this.activity);
        // All fields are set before updateTrackInfoView so it sees this item's values. Genre is always
        // cleared.
        this.activity.infoLocation = this.item.location;
        // With null info, title, artist and album become empty strings, while location and
        // duration still come from the item.
        if (info != null) {
            this.activity.infoTitle = info.title;
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
        } else {
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoGenre = "";
        this.activity.infoDuration = this.item.duration;
        Audioplayer_1596259739_988afe7f36.updateTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1596259739_988afe7f36.closeTrackInfo(this.activity);
        this.activity.showDialog(2);
    }
}
