package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_988afe7f36$17
implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1596259739_988afe7f36 activity;

    Audioplayer_1596259739_988afe7f36$17(Audioplayer_1596259739_988afe7f36 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    /**
     * A null info clears title, artist and album so they do not carry over from a previous track.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1596259739_988afe7f36.clearTrackInfoRequest(this.activity);
        // All fields are set before applyTrackInfo so it sees this item's values. Genre is always
        // cleared.
        this.activity.trackUrl = this.item.url;
        if (info != null) {
            this.activity.trackTitle = info.title;
            this.activity.trackArtist = info.artist;
            this.activity.trackAlbum = info.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackGenre = "";
        this.activity.trackDuration = this.item.duration;
        Audioplayer_1596259739_988afe7f36.applyTrackInfo(this.activity);
        // Set before dialog 2 is prepared and shown.
        this.activity.trackInfoReady = true;
        Audioplayer_1596259739_988afe7f36.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
