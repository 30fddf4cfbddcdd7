/*
 * Shows the track-info dialog for an item without any fetched info: only title and description are
 * filled from the item, and the other fields are set to empty.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_3639225a76$18
    implements Runnable
{

    @Override
    public final void run()
    {
    	activity.removeDialog(3);
        Audioplayer_1596259739_3639225a76.clearTrackInfo(activity);
        // Unlike the TrackInfo listener, this calls closeTrackInfo before the fields are filled
        // and the view is updated.
        Audioplayer_1596259739_3639225a76.closeTrackInfo(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1596259739_3639225a76.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audioplayer_1596259739_3639225a76 activity;
    final AudioItem item;

    Audioplayer_1596259739_3639225a76$18(Audioplayer_1596259739_3639225a76 outer, AudioItem audioitem)
    {
        activity = outer;
        item = audioitem;
    }
}
