package com.zenrifen.mejordemusicafunk;

/**
 * Runs when track information retrieval has failed.
 * Fills the track dialog with the audio item's own details only, then shows the dialog.
 */
final class AudioItemRetryTask implements Runnable {
    final Audioplayer_1596259738_903c84a503 outer;
    final AudioItem item;

    AudioItemRetryTask(Audioplayer_1596259738_903c84a503 audioplayer, final AudioItem item) {
        this.outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1596259738_903c84a503.clearTrackInfo(outer);
        Audioplayer_1596259738_903c84a503.closeTrackInfo(outer);
        // Only title and description come from the item; all other fields are blank, as in the
        // null-trackInfo case of AudioItemTrackInfoListener.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1596259738_903c84a503.updateTrackInfoView(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
