/*
 * Fills the owner's track-info fields when a track-info lookup answers, after removing dialog 3.
 * Title and location come from the AudioItem, artist, album and genre from the TrackInfo, and the
 * comment is always empty. It then refreshes the info view, marks the info as showing, calls
 * closeTrackInfo and opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_deaa2b6985$17
        implements TrackInfoListener
{
    final Audioplayer_1596259738_deaa2b6985 owner;
    final AudioItem item;

    Audioplayer_1596259738_deaa2b6985$17(Audioplayer_1596259738_deaa2b6985 paramAudioplayer, AudioItem paramAudioItem)
    {
        this.owner = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo)
    {
        this.owner.removeDialog(3);
        Audioplayer_1596259738_deaa2b6985.clearTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        if (paramTrackInfo != null)
        {
            this.owner.infoArtist = paramTrackInfo.artist;
            this.owner.infoAlbum = paramTrackInfo.album;
            this.owner.infoGenre = paramTrackInfo.genre;
        }
        else
        {
            // A null TrackInfo sets the three tag fields to empty strings rather than leaving them
            // null.
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        Audioplayer_1596259738_deaa2b6985.updateTrackInfoView(this.owner);
        // Set before showDialog.
        this.owner.showingTrackInfo = true;

        Audioplayer_1596259738_deaa2b6985.closeTrackInfo(this.owner);
        this.owner.showDialog(2);
    }
}
