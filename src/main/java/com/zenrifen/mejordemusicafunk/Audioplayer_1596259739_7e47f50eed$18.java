package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_7e47f50eed$18 implements Runnable {

    final Audioplayer_1596259739_7e47f50eed audioplayer;

    final AudioItem item;

    Audioplayer_1596259739_7e47f50eed$18(final Audioplayer_1596259739_7e47f50eed audioplayer,
            final AudioItem item) {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Gives the same fields as a null TrackInfo in the $17 listener: title and description from
     * the item, other details blank. It differs only in calling closeTrackInfo before the fields are
     * set rather than after.
     */
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1596259739_7e47f50eed.clearTrackInfo(this.audioplayer);
        Audioplayer_1596259739_7e47f50eed.closeTrackInfo(this.audioplayer);
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.item.description;
        Audioplayer_1596259739_7e47f50eed.updateTrackInfoView(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
