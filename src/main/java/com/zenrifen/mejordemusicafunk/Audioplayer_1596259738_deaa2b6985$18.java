package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_deaa2b6985$18 implements Runnable
{
    final AudioItem item;
    final Audioplayer_1596259738_deaa2b6985 owner;

    Audioplayer_1596259738_deaa2b6985$18(Audioplayer_1596259738_deaa2b6985 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    /**
     * Same as the lookup callback but without track info: every tag field is empty. Here
     * closeTrackInfo runs before the fields are filled.
     */
    @Override
    public final void run()
    {
        this.owner.removeDialog(3);

        Audioplayer_1596259738_deaa2b6985.clearTrackInfo(this.owner);

        Audioplayer_1596259738_deaa2b6985.closeTrackInfo(this.owner);

        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        Audioplayer_1596259738_deaa2b6985.updateTrackInfoView(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
