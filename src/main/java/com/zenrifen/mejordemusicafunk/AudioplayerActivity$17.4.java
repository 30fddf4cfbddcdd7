/*
 * Callback that fills the activity's track-info fields for one item and opens dialog 2. It
 * dismisses dialog 3 and resets the info, takes the title and URL from the item and the artist,
 * album and year from the result, then refreshes the view before showing the dialog.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17 implements TrackInfoListener
{
    final AudioplayerActivity owner;

    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        if(trackInfo != null)
        {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        }
        else
        {
            // A null result still opens the dialog, with artist, album and year blank.
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }

        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        AudioplayerActivity.updateTrackInfoView(this.owner);
        this.owner.trackInfoShown = true;
        AudioplayerActivity.closeTrackInfo(this.owner);
        this.owner.showDialog(2);
    }
}
