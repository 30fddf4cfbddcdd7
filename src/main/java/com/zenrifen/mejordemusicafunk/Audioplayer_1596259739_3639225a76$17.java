package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_3639225a76$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	// Dialog 3 is removed before the fields are refilled and dialog 2 is shown.
    	activity.removeDialog(3);
        Audioplayer_1596259739_3639225a76.access$5300(activity);
        activity.trackTitle = item.title;

        if(trackinfo != null)
        {
        	activity.trackArtist = trackinfo.artist;
        	activity.trackAlbum = trackinfo.album;
        	activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        
        activity.trackComment = "";
        activity.trackDetails = item.details;
        Audioplayer_1596259739_3639225a76.access$5100(activity);
        // This is set after every field is filled, so anything reading it sees complete data.
        activity.trackInfoReady = true;
        Audioplayer_1596259739_3639225a76.access$5500(activity);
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
