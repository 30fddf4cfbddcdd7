package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_36817a7b9d$16 implements TrackDataLoader.TrackLoadListener {
    final Audioplayer_1596259739_36817a7b9d outer;
    final AudioItem currentTrack;
    
    Audioplayer_1596259739_36817a7b9d$16(Audioplayer_1596259739_36817a7b9d audioplayer1, AudioItem audioitem)
    {
        outer = audioplayer1;
        currentTrack = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackdata)
    {
    	Audioplayer_1596259739_36817a7b9d.playTrack(outer, currentTrack, trackdata);
    }

    @Override
    public final void onItemError(String message, int errorCode)
    {
        // Only error codes -3 and -1 store the message in trackLoadError. Any other code is
        // dropped without effect.
        if(errorCode == -3 || errorCode == -1)
        	outer.trackLoadError = message;
    }
}
