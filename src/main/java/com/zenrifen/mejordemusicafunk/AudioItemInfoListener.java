package com.zenrifen.mejordemusicafunk;

final class AudioItemInfoListener
        implements TrackInfoListener {

    final Audioplayer_1596259738_4098078465 outer;
    final AudioItem audioItem;

    AudioItemInfoListener(Audioplayer_1596259738_4098078465 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    /**
     * Title and description always come from the item. Artist, album and year come from trackInfo,
     * or are blank when it is null. Every field and showingTrackInfo are set before showDialog(2).
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1596259738_4098078465.clearTrackInfo(outer);
        outer.infoTitle = audioItem.title;
        if (null != trackInfo) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1596259738_4098078465.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_4098078465.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
