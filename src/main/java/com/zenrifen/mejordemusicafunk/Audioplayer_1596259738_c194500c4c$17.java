/*
 * Track info callback for one item: it clears the outer screen's info, fills the title and
 * description from the item, and fills artist, album and genre from the result, then removes
 * dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_c194500c4c$17 implements TrackInfoListener {
    Audioplayer_1596259738_c194500c4c$17(Audioplayer_1596259738_c194500c4c outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    final Audioplayer_1596259738_c194500c4c outer;
    final AudioItem item;
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1596259738_c194500c4c.clearTrackInfo(outer);
        this.outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre left as empty
        // strings.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoGenre = info.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Audioplayer_1596259738_c194500c4c.updateTrackInfoView(outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1596259738_c194500c4c.closeTrackInfo(outer);
        this.outer.showDialog(2);
    }
}
