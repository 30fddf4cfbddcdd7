package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_f77090bed3$17 implements TrackInfoListener {
    final Audioplayer_1596259739_f77090bed3 outer;
    final AudioItem item;

    Audioplayer_1596259739_f77090bed3$17(Audioplayer_1596259739_f77090bed3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    // impl TrackInfoListener
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1596259739_f77090bed3.access$5300(outer);
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259739_f77090bed3.access$5100(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_f77090bed3.access$5500(outer);
        outer.showDialog(2);
    }
}
