/*
 * Receives the result of loading one AudioItem's track data. A result is passed, with the item, to
 * the player's playTrack. An error message is stored in trackLoadError only for codes -3 and -1,
 * and other codes are ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_489e2b24c5$16
    implements TrackDataLoader.TrackLoadListener
{

    Audioplayer_1596259739_489e2b24c5$16(Audioplayer_1596259739_489e2b24c5 audioplayer_1596259739_489e2b24c5, AudioItem audioitem)
    {
        outer = audioplayer_1596259739_489e2b24c5;
        item = audioitem;
    }

    @Override
    public final void onItemResult(TrackData trackdata)
    {
        Audioplayer_1596259739_489e2b24c5.playTrack(outer, item, trackdata);
    }

    @Override
    public final void onItemError(String message, int code)
    {
        if(code == -3 || code == -1)
            outer.trackLoadError = message;
    }

    final Audioplayer_1596259739_489e2b24c5 outer;
    final AudioItem item;
}
