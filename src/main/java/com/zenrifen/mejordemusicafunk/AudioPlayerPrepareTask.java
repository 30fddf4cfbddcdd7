package com.zenrifen.mejordemusicafunk;

/**
 * Does the same as AudioPlayerTrackInfoListener but without track info, so every name field is
 * blanked. Here access$5500 runs before the fields are set.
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
        AudioPlayerActivity.access$5300(activity);
        AudioPlayerActivity.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoTaggedTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        AudioPlayerActivity.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
