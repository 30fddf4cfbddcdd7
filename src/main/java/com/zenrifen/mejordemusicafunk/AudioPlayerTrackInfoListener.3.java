/*
 * Shows the track-info dialog once track info arrives: it removes dialog 3 and the loading state,
 * copies the item's id and URL and the track's title, artist and album into the activity,
 * refreshes the display, then opens dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerTrackInfoListener implements TrackInfoListener {
    final AudioPlayerActivity activity;

    final AudioItem item;

    AudioPlayerTrackInfoListener(final AudioPlayerActivity outerThis,
                                 AudioItem audioItem) {
        this.activity = outerThis;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo track) {
        activity.removeDialog(3);
        AudioPlayerActivity.dismissLoading(activity);
        activity.trackId = item.id;
        // A null track still opens the dialog, with blank name fields instead of names left from
        // an earlier track.
        if (track != null) {
            activity.trackName = track.title;
            activity.artistName = track.artist;
            activity.albumName = track.album;
        } else {
            activity.trackName = "";
            activity.artistName = "";
            activity.albumName = "";
        }
        activity.extra = "";
        activity.trackUrl = item.url;
        AudioPlayerActivity.refreshDisplay(activity);
        activity.showInfo = true;
        AudioPlayerActivity.prepareTrackDialog(activity);
        activity.showDialog(2);
    }
}
