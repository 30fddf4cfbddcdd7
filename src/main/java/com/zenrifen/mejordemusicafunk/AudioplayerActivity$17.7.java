/*
 * Turns a track-info result into the activity's info fields and then shows dialog 2. Dialog 3 is
 * removed first. The title and description always come from the captured item. Artist, album and
 * year come from the result when it is present. Genre is always cleared.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result still shows the dialog, with empty artist, album and year instead of stale
        // values from an earlier track.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoGenre = "";
        this.outer.infoDescription = this.item.description;
        AudioplayerActivity.updateTrackInfoView(this.outer);
        // infoReady is set only after the view has been refreshed from the new fields.
        this.outer.infoReady = true;
        AudioplayerActivity.closeTrackInfo(this.outer);
        this.outer.showDialog(2);
    }
}
