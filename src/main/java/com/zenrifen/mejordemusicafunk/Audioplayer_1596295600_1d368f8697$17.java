package com.zenrifen.mejordemusicafunk;

/**
 * Shows track details for one item once its info lookup returns.
 */
final class Audioplayer_1596295600_1d368f8697$17
implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1596295600_1d368f8697 this$0;

    Audioplayer_1596295600_1d368f8697$17(Audioplayer_1596295600_1d368f8697 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown, so dialog 2
        // reads the new values.
        this.this$0.removeDialog(3);
        Audioplayer_1596295600_1d368f8697.clearTrackInfo(this.this$0);
        this.this$0.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always cleared, whatever the lookup returned.
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1596295600_1d368f8697.updateTrackInfoView(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1596295600_1d368f8697.closeTrackInfo(this.this$0);
        this.this$0.showDialog(2);
    }
}
