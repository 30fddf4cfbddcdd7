package com.zenrifen.mejordemusicafunk;

/**
 * One track of a playlist: its title and description as shown in the list, the location of its
 * file and its track type.
 */
final class AudioItem
{
    final String title;
    final String description;
    final String location;
    final String trackType;

    // Length of the track, read from its file along with its tags; empty until then
    String duration = "";

    AudioItem(String title, String description, String location, String trackType)
    {
        this.title = title;
        this.description = description;
        this.location = location;
        this.trackType = trackType;
    }
}
