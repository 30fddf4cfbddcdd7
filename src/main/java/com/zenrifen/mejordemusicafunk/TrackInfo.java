package com.zenrifen.mejordemusicafunk;

/**
 * The tags read from a track's file.
 */
final class TrackInfo
{
    String artist;
    String album;
    String year;
    String genre;
    String title;
}
