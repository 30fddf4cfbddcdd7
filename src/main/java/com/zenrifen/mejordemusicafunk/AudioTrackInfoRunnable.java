package com.zenrifen.mejordemusicafunk;

final class AudioTrackInfoRunnable implements Runnable {
    final Audioplayer_1596259738_a79ae54472 player;
    final AudioItem item;

    AudioTrackInfoRunnable(Audioplayer_1596259738_a79ae54472 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same updates as AudioTrackInfoCallback with no track info, except that the views are
        // refreshed before the fields are reset.
        this.player.removeDialog(3);
        this.player.finishTrackInfoLookup();
        this.player.refreshTrackInfoViews();
        this.player.path = this.item.path;
        this.player.title = "";
        this.player.artist = "";
        this.player.album = "";
        this.player.notes = "";
        this.player.coverUrl = this.item.coverUrl;
        this.player.updateTrackInfo();
        this.player.showDetails = true;
        this.player.showDialog(2);
    }
}
