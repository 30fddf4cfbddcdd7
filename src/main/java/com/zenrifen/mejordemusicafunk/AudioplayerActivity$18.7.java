/*
 * Fallback that shows dialog 2 with only the item's own title and description. It removes dialog 3
 * and clears artist, album, year and genre to empty strings.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(this.outer);
        AudioplayerActivity.closeTrackInfo(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoGenre = "";
        this.outer.infoDescription = this.item.description;
        AudioplayerActivity.updateTrackInfoView(this.outer);
        this.outer.infoReady = true;
        this.outer.showDialog(2);
    }
}
