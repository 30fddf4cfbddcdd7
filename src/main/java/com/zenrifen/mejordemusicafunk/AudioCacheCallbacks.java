package com.zenrifen.mejordemusicafunk;

/**
 * What a bound client of the audio cache is told.
 */
interface AudioCacheCallbacks
{
    interface StatusListener
    {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }

    // Sets the listener told of every status change of the cache in use, or none
    void setStatusListener(StatusListener listener);
}
