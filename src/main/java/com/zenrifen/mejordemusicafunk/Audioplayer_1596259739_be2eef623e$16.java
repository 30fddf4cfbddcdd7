/*
 * Relays a track data lookup back to the player: a result starts playback of the captured item,
 * and an error message is kept only for error codes -3 and -1, with all other codes ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259739_be2eef623e$16 implements TrackDataLoader.TrackLoadListener
{
    final Audioplayer_1596259739_be2eef623e outer;

    final AudioItem item;

    Audioplayer_1596259739_be2eef623e$16(Audioplayer_1596259739_be2eef623e player, AudioItem item)
    {
        outer = player;
        this.item = item;
    }

    @Override
    public final void onItemResult(TrackData result)
    {
        Audioplayer_1596259739_be2eef623e.playTrack(outer, item, result);
    }

    @Override
    public final void onItemError(String errormessage, int errorcode)
    {
        if (errorcode == -3 || errorcode == -1)
        {
            outer.trackLoadError = errormessage;
        }
    }
}
