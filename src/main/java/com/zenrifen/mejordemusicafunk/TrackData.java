package com.zenrifen.mejordemusicafunk;

/**
 * A loaded track: the address it was loaded from and the local file that holds it.
 */
final class TrackData
{
    final String uri;
    final String path;

    TrackData(String uri, String path)
    {
        this.uri = uri;
        this.path = path;
    }
}
