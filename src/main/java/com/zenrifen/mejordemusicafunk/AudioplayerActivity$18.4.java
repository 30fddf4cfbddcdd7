/*
 * Runnable that opens dialog 2 with only the item's title and URL. After dismissing dialog 3 and
 * resetting the info, it blanks artist, album, year and comment, refreshes the view and sets
 * trackInfoShown.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity owner;

    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.owner);
        AudioplayerActivity.closeTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        AudioplayerActivity.updateTrackInfoView(this.owner);
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
