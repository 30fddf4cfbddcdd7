/*
 * Fills the activity's track-info fields for one audio item from a TrackInfo result, refreshes the
 * info view, marks it as showing and shows dialog 2. Title and description always come from the
 * item, and artist, album and genre come from the result.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_3639225a76$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	activity.removeDialog(3);
        Audioplayer_1596259739_3639225a76.clearTrackInfo(activity);
        activity.infoTitle = item.title;

        // A null result still shows the dialog, with empty artist, album and genre.
        if(trackinfo != null)
        {
        	activity.infoArtist = trackinfo.artist;
        	activity.infoAlbum = trackinfo.album;
        	activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        
        // The comment field is always empty here, whatever the result holds.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1596259739_3639225a76.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1596259739_3639225a76.closeTrackInfo(activity);
        activity.showDialog(2);
    }

    final Audioplayer_1596259739_3639225a76 activity;
    final AudioItem item;

    Audioplayer_1596259739_3639225a76$17(Audioplayer_1596259739_3639225a76 outer, AudioItem audioitem)
    {
    	activity = outer;
    	item = audioitem;
    }
}
