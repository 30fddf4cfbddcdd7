package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_988afe7f36$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$18(Audioplayer_1596259739_988afe7f36 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    /**
     * Used when no track info is fetched. Dialog 2 is shown with only the item's url and duration,
     * and every text field is empty.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596259739_988afe7f36.clearTrackInfoRequest(this.activity);
        Audioplayer_1596259739_988afe7f36.prepareTrackInfoDialog(this.activity);
        this.activity.trackUrl = this.item.url;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackDuration = this.item.duration;
        Audioplayer_1596259739_988afe7f36.applyTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
