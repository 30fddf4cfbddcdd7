/*
 * Receives a TrackInfo result and copies its artist, album and genre into the activity, together
 * with the item's title and description. It then refreshes the view, closes the track info,
 * removes dialog 3 and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoHandler implements TrackInfoListener {

    final Audioplayer_1596259739_2baafdfc3e outer;
    final AudioItem item;

    TrackInfoHandler(Audioplayer_1596259739_2baafdfc3e activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1596259739_2baafdfc3e.clearTrackInfo(outer);
        outer.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty.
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
        outer.infoDescription = this.item.description;
        Audioplayer_1596259739_2baafdfc3e.updateTrackInfoView(outer);
        // The flag is set after the view is refreshed and before the dialog is opened.
        outer.showingTrackInfo = true;
        Audioplayer_1596259739_2baafdfc3e.closeTrackInfo(outer);
        outer.showDialog(2);
    }

}
