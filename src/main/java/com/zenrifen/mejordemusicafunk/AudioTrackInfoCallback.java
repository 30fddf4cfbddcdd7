/*
 * Fills the player's track-info fields from a fetched result, removing dialog 3 and then showing
 * dialog 2. Old info is cleared first. Location and description come from the item, and title,
 * artist and album from the result. The comment is always blanked before the view is refreshed.
 */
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
        this.player.removeDialog(3);
        Audioplayer_1596259738_a79ae54472.clearTrackInfo(this.player);
        this.player.infoLocation = this.item.location;
        // A null result still opens the dialog, with title, artist and album set to empty strings.
        if (trackInfo != null) {
            this.player.infoTitle = trackInfo.title;
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
        } else {
            this.player.infoTitle = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        this.player.infoComment = "";
        this.player.infoDescription = this.item.description;
        Audioplayer_1596259738_a79ae54472.updateTrackInfoView(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1596259738_a79ae54472.closeTrackInfo(this.player);
        this.player.showDialog(2);
    }
}
