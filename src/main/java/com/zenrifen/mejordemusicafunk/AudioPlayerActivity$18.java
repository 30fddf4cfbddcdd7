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
        // access$5500 runs before they are set.
        activity.removeDialog(3);
        AudioPlayerActivity.access$5300(activity);
        AudioPlayerActivity.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        AudioPlayerActivity.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
