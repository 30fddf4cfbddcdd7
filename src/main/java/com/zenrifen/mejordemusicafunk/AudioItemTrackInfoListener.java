/*
 * Receives retrieved track details, merges them with the audio item's own title and description
 * into the player's shared info fields, refreshes the info view, then replaces dialog 3 with
 * dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

/**
 * Callback that fills the track dialog from an audio item and its retrieved track info, then shows the dialog.
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {
    final Audioplayer_1596259738_903c84a503 outer;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1596259738_903c84a503 jukebox, final AudioItem item) {
        this.outer = jukebox;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1596259738_903c84a503.clearTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year set to empty rather
        // than keeping the previous track's values.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // Comment is never taken from the retrieved info.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259738_903c84a503.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1596259738_903c84a503.closeTrackInfo(outer);
        outer.showDialog(2);
    }
}
