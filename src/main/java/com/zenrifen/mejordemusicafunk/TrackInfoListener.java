package com.zenrifen.mejordemusicafunk;

/**
 * Receives the tags read from a track's file.
 */
interface TrackInfoListener
{
    void onTrackInfo(TrackInfo info);
}
