/*
 * Loads one audio item into its activity without track info: it dismisses dialog 3, sets title and
 * url from the item with artist, album, label and cover empty, refreshes the view, marks the
 * activity loaded and shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$18
        implements Runnable {

    final AudioplayerActivity mainActivity;
    final AudioItem audioItem;

    AudioplayerActivity$18(AudioplayerActivity mainactivity, AudioItem audioitem) {
        super();
        mainActivity = mainactivity;
        audioItem = audioitem;
    }

    @Override
    public final void run() {
        mainActivity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(mainActivity);
        // Unlike the track-info callback, closeTrackInfo runs here before the fields are set and
        // loaded is true.
        AudioplayerActivity.closeTrackInfo(mainActivity);
        mainActivity.title = audioItem.title;
        mainActivity.artist = "";
        mainActivity.album = "";
        mainActivity.label = "";
        mainActivity.coverUrl = "";
        mainActivity.url = audioItem.url;
        AudioplayerActivity.updateTrackInfoView(mainActivity);
        mainActivity.loaded = true;
        mainActivity.showDialog(2);
    }
}
