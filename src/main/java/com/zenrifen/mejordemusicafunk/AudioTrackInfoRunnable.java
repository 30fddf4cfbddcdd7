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
        // Same updates as AudioTrackInfoCallback with no track info, except that the title comes
        // from the item and the views are refreshed before the fields are reset.
        this.player.removeDialog(3);
        Audioplayer_1596259738_a79ae54472.clearTrackInfo(this.player);
        Audioplayer_1596259738_a79ae54472.closeTrackInfo(this.player);
        this.player.infoLocation = this.item.location;
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1596259738_a79ae54472.updateTrackInfoView(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
