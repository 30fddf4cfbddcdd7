package com.zenrifen.mejordemusicafunk;

final class AudioTrackInfoCallback
implements TrackInfoListener {
    final Audioplayer_1596259738_a79ae54472 player;
    final AudioItem item;

    AudioTrackInfoCallback(Audioplayer_1596259738_a79ae54472 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // A null trackInfo blanks title, artist and album instead of keeping the values from
        // before. Notes are always blanked. Dialog 2 is shown only after every field is set.
        this.player.removeDialog(3);
        this.player.finishTrackInfoLookup();
        this.player.path = this.item.path;
        if (trackInfo != null) {
            this.player.title = trackInfo.title;
            this.player.artist = trackInfo.artist;
            this.player.album = trackInfo.album;
        } else {
            this.player.title = "";
            this.player.artist = "";
            this.player.album = "";
        }
        this.player.notes = "";
        this.player.coverUrl = this.item.coverUrl;
        this.player.updateTrackInfo();
        this.player.showDetails = true;
        this.player.refreshTrackInfoViews();
        this.player.showDialog(2);
    }
}
