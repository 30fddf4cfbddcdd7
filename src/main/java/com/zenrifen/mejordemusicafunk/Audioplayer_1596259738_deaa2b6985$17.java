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

    /**
     * Fills the owner's edit fields from the looked-up info and opens dialog 2. Title and path
     * always come from the item; null info leaves artist, album and genre empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo)
    {
        this.owner.removeDialog(3);
        Audioplayer_1596259738_deaa2b6985.access$5300(this.owner);
        this.owner.trackTitle = this.item.title;
        if (paramTrackInfo != null)
        {
            this.owner.trackArtist = paramTrackInfo.artist;
            this.owner.trackAlbum = paramTrackInfo.album;
            this.owner.trackGenre = paramTrackInfo.genre;
        }
        else
        {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }
        // The comment is always cleared, even when info was found.
        this.owner.trackComment = "";
        this.owner.trackPath = this.item.path;
        Audioplayer_1596259738_deaa2b6985.access$5100(this.owner);
        // Set before showDialog so the dialog opens in edit mode.
        this.owner.editingTrackInfo = true;

        Audioplayer_1596259738_deaa2b6985.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
