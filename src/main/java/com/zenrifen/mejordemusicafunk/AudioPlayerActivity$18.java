package com.zenrifen.mejordemusicafunk;

final class AudioPlayerActivity$18 implements Runnable
{
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$18(AudioPlayerActivity audioPlayerActivity, AudioItem audioitem)
    {
        activity = audioPlayerActivity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // When there is no track info, fields are blanked as for a null TrackInfo. Here
        // closeTrackInfo runs before they are set.
        activity.removeDialog(3);
        AudioPlayerActivity.clearTrackInfo(activity);
        AudioPlayerActivity.closeTrackInfo(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        AudioPlayerActivity.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
