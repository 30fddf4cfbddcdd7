/*
 * When run, dismisses dialog 3 on the player, clears and closes any earlier track info, and fills
 * the info fields from the given item. It then refreshes the info view and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerTrackInfoRunnable implements Runnable {

    final Audioplayer outer;

    private final AudioItem item;

    AudioplayerTrackInfoRunnable(final Audioplayer audioPlayer, final AudioItem audioItem) {
        super();
        this.outer = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {

        this.outer.removeDialog(3);

        Audioplayer.clearTrackInfo(this.outer);

        Audioplayer.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        // Only the title and location come from the item, so the other fields are blanked rather
        // than left over from a previous track.
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;

        Audioplayer.updateTrackInfoView(this.outer);

        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
