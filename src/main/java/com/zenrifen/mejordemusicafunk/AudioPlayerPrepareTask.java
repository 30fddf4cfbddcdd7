package com.zenrifen.mejordemusicafunk;

/**
 * Does the same as AudioPlayerTrackInfoListener but without track info, so every name field is
 * blanked. Here prepareTrackDialog runs before the fields are set.
 */
final class AudioPlayerPrepareTask implements Runnable {
    final AudioPlayerActivity activity;

    final AudioItem item;

    AudioPlayerPrepareTask(final AudioPlayerActivity outerThis,
                           AudioItem audioItem) {
        this.activity = outerThis;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioPlayerActivity.dismissLoading(activity);
        AudioPlayerActivity.prepareTrackDialog(activity);
        activity.trackId = item.id;
        activity.trackName = "";
        activity.artistName = "";
        activity.albumName = "";
        activity.extra = "";
        activity.trackUrl = item.url;
        AudioPlayerActivity.refreshDisplay(activity);
        activity.showInfo = true;
        activity.showDialog(2);
    }
}
