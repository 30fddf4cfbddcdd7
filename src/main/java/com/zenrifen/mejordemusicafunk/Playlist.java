package com.zenrifen.mejordemusicafunk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist and its tracks. {@link PlaylistLoader} saves a playlist to a private file and loads
 * it back, {@link PlaylistExpander} makes a playlist's tracks from the arrays of their files,
 * titles, descriptions and track types.
 */
final class Playlist
{
    final String id;
    final String title;
    String author;
    String description;
    String category;
    String imageUrl;
    boolean metadataCacheEnabled;
    boolean playlistCacheEnabled;
    int inBuiltMetadataPolicy;
    boolean cached;
    final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String title)
    {
        this.id = id;
        this.title = title;
    }

    /**
     * The state of a load, save or expand, which another thread may set to CANCELLED at any time.
     */
    abstract static class Job
    {
        volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        private static final AtomicReferenceFieldUpdater<Job, PlaylistLoader.LoaderState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(Job.class, PlaylistLoader.LoaderState.class, "state");

        boolean isPending()
        {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        boolean isRunning()
        {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        boolean isCancelled()
        {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        boolean hasFailed()
        {
            return state == PlaylistLoader.LoaderState.FAILED;
        }

        void cancel()
        {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        // A cancelled job stays cancelled, also when another thread sets state while this one moves
        void moveTo(PlaylistLoader.LoaderState newState)
        {
            PlaylistLoader.LoaderState current;
            do
                current = state;
            while (current != PlaylistLoader.LoaderState.CANCELLED
                    && !STATE.compareAndSet(this, current, newState));
        }
    }

    /**
     * Saves a playlist to a private file, with the time it was saved, and loads it back.
     */
    static final class PlaylistLoader extends Job
    {
        enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        // When the playlist was saved, in milliseconds since the epoch
        long savedAt;

        private Playlist playlist;

        PlaylistLoader()
        {
        }

        PlaylistLoader(Playlist playlist)
        {
            this.playlist = playlist;
        }

        /**
         * Loads a playlist saved by {@link #save}. A missing file throws FileNotFoundException.
         */
        void load(Context context, String filename) throws IOException
        {
            moveTo(LoaderState.RUNNING);
            try (DataInputStream in = new DataInputStream(
                    new BufferedInputStream(context.openFileInput(filename))))
            {
                long loadedSavedAt = in.readLong();
                Playlist loaded = new Playlist(in.readUTF(), in.readUTF());
                loaded.author = in.readUTF();
                loaded.description = in.readUTF();
                loaded.category = in.readUTF();
                loaded.imageUrl = in.readUTF();
                loaded.metadataCacheEnabled = in.readBoolean();
                loaded.playlistCacheEnabled = in.readBoolean();
                loaded.inBuiltMetadataPolicy = in.readInt();
                loaded.cached = in.readBoolean();
                for (int count = in.readInt(); count > 0 && !isCancelled(); count--)
                    loaded.tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                savedAt = loadedSavedAt;
                playlist = loaded;
                moveTo(LoaderState.FINISHED);
            }
            catch (IOException e)
            {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        Playlist getPlaylist(Context context)
        {
            return playlist;
        }

        void save(Context context, String filename) throws IOException
        {
            moveTo(LoaderState.RUNNING);
            try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))))
            {
                savedAt = System.currentTimeMillis();
                out.writeLong(savedAt);
                out.writeUTF(text(playlist.id));
                out.writeUTF(text(playlist.title));
                out.writeUTF(text(playlist.author));
                out.writeUTF(text(playlist.description));
                out.writeUTF(text(playlist.category));
                out.writeUTF(text(playlist.imageUrl));
                out.writeBoolean(playlist.metadataCacheEnabled);
                out.writeBoolean(playlist.playlistCacheEnabled);
                out.writeInt(playlist.inBuiltMetadataPolicy);
                out.writeBoolean(playlist.cached);
                out.writeInt(playlist.tracks.size());
                for (AudioItem item : playlist.tracks)
                {
                    out.writeUTF(text(item.title));
                    out.writeUTF(text(item.description));
                    out.writeUTF(text(item.location));
                    out.writeUTF(text(item.trackType));
                }
                moveTo(LoaderState.FINISHED);
            }
            catch (IOException e)
            {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        private static String text(String value)
        {
            return value == null ? "" : value;
        }
    }

    /**
     * Makes a playlist whose tracks are the given files, with the title, description and track
     * type at the same index of the other arrays.
     */
    static final class PlaylistExpander extends Job
    {
        String title;
        String author;
        String description;
        String category;
        String imageUrl;
        boolean metadataCacheEnabled;
        boolean playlistCacheEnabled;
        int inBuiltMetadataPolicy;
        boolean cached;

        private final String id;
        private final List<AudioItem> tracks = new ArrayList<>();

        PlaylistExpander(String id, String title)
        {
            this.id = id;
            this.title = title;
        }

        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
        {
            moveTo(PlaylistLoader.LoaderState.RUNNING);
            for (int i = 0; i < files.length && !isCancelled(); i++)
                tracks.add(new AudioItem(at(titles, i), at(descriptions, i), files[i], at(trackTypes, i)));
            moveTo(PlaylistLoader.LoaderState.FINISHED);
            return this;
        }

        Playlist build()
        {
            Playlist playlist = new Playlist(id, title);
            playlist.tracks.addAll(tracks);
            playlist.author = author;
            playlist.description = description;
            playlist.category = category;
            playlist.imageUrl = imageUrl;
            playlist.metadataCacheEnabled = metadataCacheEnabled;
            playlist.playlistCacheEnabled = playlistCacheEnabled;
            playlist.inBuiltMetadataPolicy = inBuiltMetadataPolicy;
            playlist.cached = cached;
            return playlist;
        }

        private static String at(String[] values, int index)
        {
            return index < values.length ? values[index] : "";
        }
    }
}
