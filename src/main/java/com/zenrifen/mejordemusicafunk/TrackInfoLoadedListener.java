/*
 * Shows fetched TrackInfo for one AudioItem: the item supplies title and description, the
 * TrackInfo supplies artist, album and genre, and the AudioPlayer's info view is refreshed before
 * dialog 2 opens.
 */
package com.zenrifen.mejordemusicafunk;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final AudioPlayer outer;
    final AudioItem item;

    TrackInfoLoadedListener(AudioPlayer audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        AudioPlayer.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre left blank.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        AudioPlayer.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        AudioPlayer.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
