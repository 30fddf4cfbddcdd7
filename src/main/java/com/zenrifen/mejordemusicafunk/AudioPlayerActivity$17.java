/*
 * Callback that fills the activity's track-info fields for one AudioItem. Title and location come
 * from the item, and artist, album and genre come from the TrackInfo. It then refreshes the view
 * and swaps dialog 3 for dialog 2.
 */
package com.zenrifen.mejordemusicafunk;

final class AudioPlayerActivity$17 implements TrackInfoListener
{
    final AudioPlayerActivity activity;
    final AudioItem item;

    AudioPlayerActivity$17(AudioPlayerActivity audioPlayerActivity, AudioItem audioitem)
    {
        activity = audioPlayerActivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti)
    {
        activity.removeDialog(3);
        AudioPlayerActivity.clearTrackInfo(activity);
        activity.infoTitle = item.title;

        // A null TrackInfo blanks artist, album and genre, so dialog 2 still opens showing the
        // item's title and location.
        if (ti != null)
        {
            activity.infoArtist = ti.artist;
            activity.infoAlbum = ti.album;
            activity.infoGenre = ti.genre;
        }
        else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }

        activity.infoComment = "";
        activity.infoLocation = item.location;
        AudioPlayerActivity.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        AudioPlayerActivity.closeTrackInfo(activity);
        activity.showDialog(2);
    }
}
