/*
 * Fills the activity's track-info fields once track info arrives for one audio item, then
 * refreshes the info view and shows dialog 2. Title and location always come from the item, and
 * the other fields come from the result.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener
{
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.outer.removeDialog(3);

        AudioplayerActivity.clearTrackInfo(this.outer);

        // Set the new text strings
        this.outer.infoTitle = this.item.title;

        // A null result still shows the dialog, with only the title and location carrying data.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoYear = info.year;
        }
        else
        {
            // Set to empty strings
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }

        // Genre is set blank whatever the result holds.
        this.outer.infoGenre = "";

        this.outer.infoLocation = this.item.location;

        AudioplayerActivity.updateTrackInfoView(this.outer);

        this.outer.showingTrackInfo = true;

        AudioplayerActivity.closeTrackInfo(this.outer);

        this.outer.showDialog(2);
    }
}
