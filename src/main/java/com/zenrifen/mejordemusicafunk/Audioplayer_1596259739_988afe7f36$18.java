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
     * Used when no track info is fetched. Dialog 2 is shown with only the item's title, url and
     * duration, and every other text field is empty.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596259739_988afe7f36.clearTrackInfo(this.activity);
        Audioplayer_1596259739_988afe7f36.closeTrackInfo(this.activity);
        this.activity.infoLocation = this.item.location;
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDuration = this.item.duration;
        Audioplayer_1596259739_988afe7f36.updateTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
