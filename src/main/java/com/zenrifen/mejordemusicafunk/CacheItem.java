package com.zenrifen.mejordemusicafunk;

/**
 * One entry of an audio cache: the file that holds a downloaded track and the state of its
 * download.
 */
final class CacheItem
{
    enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    // Name of the file in the cache's directory, empty until one is chosen
    String filename = "";
    CacheState status = CacheState.READY;
    int priority;
    // A number that goes with the status, such as a progress
    int value;
    boolean downloaded;

    static CacheItem empty()
    {
        return new CacheItem();
    }
}
