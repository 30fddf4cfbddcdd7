package com.zenrifen.mejordemusicafunk;

/**
 * Does the same as AudioPlayerTrackInfoListener but without track info, so every name field is
 * blanked. Here closeTrackInfo runs before the fields are set.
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
        AudioPlayerActivity.clearTrackInfo(activity);
        AudioPlayerActivity.closeTrackInfo(activity);
        activity.infoTitle = item.title;
        activity.infoTaggedTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        AudioPlayerActivity.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
