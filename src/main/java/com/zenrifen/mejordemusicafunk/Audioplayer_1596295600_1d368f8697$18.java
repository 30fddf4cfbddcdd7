package com.zenrifen.mejordemusicafunk;

/**
 * Shows the same details dialog with only the title and path filled in. Artist, album, genre and
 * comment are left empty.
 */
final class Audioplayer_1596295600_1d368f8697$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_1596295600_1d368f8697 this$0;

    Audioplayer_1596295600_1d368f8697$18(Audioplayer_1596295600_1d368f8697 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before dialog 2 opens.
        this.this$0.removeDialog(3);
        Audioplayer_1596295600_1d368f8697.clearTrackInfo(this.this$0);
        Audioplayer_1596295600_1d368f8697.closeTrackInfo(this.this$0);
        this.this$0.infoTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1596295600_1d368f8697.updateTrackInfoView(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
