/*
 * Track-info callback bound to one activity and one audio item: it dismisses dialog 3, resets the
 * activity's track fields, fills them from the item and the returned info, refreshes the view,
 * marks the activity loaded, then shows dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioplayerActivity$17
implements TrackInfoListener {

    final AudioplayerActivity mainActivity;
    final AudioItem audioItem;

    AudioplayerActivity$17(AudioplayerActivity mainactivity, AudioItem audioitem) {
        super();
        mainActivity = mainactivity;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        mainActivity.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(mainActivity);
        mainActivity.title = audioItem.title;
        // A null result still completes the load, with artist, album and label set to empty
        // strings.
        if (trackinfo != null)
        {
            mainActivity.artist = trackinfo.artist;
            mainActivity.album = trackinfo.album;
            mainActivity.label = trackinfo.label;
        } else
        {
            mainActivity.artist = "";
            mainActivity.album = "";
            mainActivity.label = "";
        }
        mainActivity.coverUrl = "";
        mainActivity.url = audioItem.url;
        AudioplayerActivity.updateTrackInfoView(mainActivity);
        mainActivity.loaded = true;
        AudioplayerActivity.closeTrackInfo(mainActivity);
        mainActivity.showDialog(2);
    }
}
