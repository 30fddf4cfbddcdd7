package com.zenrifen.mejordemusicafunk;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final AudioPlayer this$0;
    final AudioItem val$item;

    TrackInfoLoadedListener(AudioPlayer audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        AudioPlayer.clearTrackInfo(this$0);
        this$0.infoTitle = val$item.title;
        // With no track info the fields are blanked, so values from a previously shown track do
        // not carry over.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always cleared, whatever the track info holds.
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        AudioPlayer.updateTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        AudioPlayer.closeTrackInfo(this$0);
        this$0.showDialog(2);
    }
}
