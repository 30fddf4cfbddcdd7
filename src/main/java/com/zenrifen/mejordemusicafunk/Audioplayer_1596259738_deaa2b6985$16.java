/*
 * Receives the outcome of a track load for one AudioItem. A result is passed with the item to the
 * owner's playTrack. An error only stores its message on the owner, and only for codes -3 and -1;
 * any other code is ignored.
 */
package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_deaa2b6985$16
        implements TrackDataLoader.TrackLoadListener
{
    final Audioplayer_1596259738_deaa2b6985 owner;
    final AudioItem item;

    Audioplayer_1596259738_deaa2b6985$16(Audioplayer_1596259738_deaa2b6985 paramAudioplayer, AudioItem paramAudioItem)
    {
        this.owner = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onItemResult(TrackData paramTrackResult)
    {
        Audioplayer_1596259738_deaa2b6985.playTrack(this.owner, this.item, paramTrackResult);
    }

    @Override
    public final void onItemError(String message, int errorCode)
    {
        if ((errorCode == -3) || (errorCode == -1)) {
            this.owner.trackLoadError = message;
        }
    }
}
