/*
 * Fills the activity's track-info fields using only the AudioItem: its title and description, with
 * artist, album, genre and note set to empty. It removes dialog 3, refreshes the info view and
 * shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class ShowTrackDialogTask implements Runnable {

    final Audioplayer_1596259739_2baafdfc3e outer;
    final AudioItem item;

    ShowTrackDialogTask(Audioplayer_1596259739_2baafdfc3e activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Audioplayer_1596259739_2baafdfc3e.clearTrackInfo(outer);
        Audioplayer_1596259739_2baafdfc3e.closeTrackInfo(outer);
        // Only the item's own title and description are known here, so the other fields are
        // blanked rather than left from an earlier track.
        outer.infoTitle = this.item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoNote = "";
        outer.infoDescription = this.item.description;
        Audioplayer_1596259739_2baafdfc3e.updateTrackInfoView(outer);
        // Marked ready only after the view has been refreshed, just before dialog 2 is shown.
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

}
