/*
 * Shows the track-info dialog for an item using only its title and location, with the other fields
 * blanked. Unlike the listener in AudioplayerActivity$17, it calls closeTrackInfo before filling
 * the fields.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity service, AudioItem item)
    {
        this.outer = service;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);

        AudioplayerActivity.clearTrackInfo(this.outer);

        AudioplayerActivity.closeTrackInfo(this.outer);

        // Set the new text strings
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoGenre = "";
        this.outer.infoLocation = this.item.location;

        // The view is refreshed from the fields just set, so this call must follow the assignments
        // above.
        AudioplayerActivity.updateTrackInfoView(this.outer);

        this.outer.showingTrackInfo = true;

        this.outer.showDialog(2);
    }
}
