/*
 * Keeps one cache's entries in an access-ordered LinkedHashMap guarded by the map's own lock.
 * Every getter except contains marks the entry it reads as used, and every setter creates its
 * entry if needed, which can push out the least recently used one. Eviction deletes a downloaded
 * entry's file and reports it to deleteListener, while status changes reach statusListener under
 * the lock. save writes the entries in use order to a binary file, load reads them back in that
 * same order, and mergeFrom copies in another map's entries.
 */
package com.zenrifen.mejordemusicafunk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The entries of an audio cache, keyed by the address each track is downloaded from. Past its
 * capacity the least recently used entry is dropped and its file deleted. A map is saved to, and
 * loaded from, a private file of its own name.
 */
final class AudioCacheMap
{
    /**
     * Told of each file removed by eviction: the key, the full path tried and whether File.delete
     * succeeded.
     */
    interface DeleteListener
    {
        void onDeleted(String key, String path, boolean success);
    }

    // Stands for no cache at all
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    volatile AudioCacheCallbacks.StatusListener statusListener;
    volatile DeleteListener deleteListener;

    /**
     * Most entries kept; with 0, as EMPTY has, nothing stays in the map.
     */
    private final int capacity;

    // In access order, so the least recently used entry comes first
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true)
    {
        // Called by LinkedHashMap after each put, with the entry that has gone longest without a
        // get or put.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest)
        {
            // With capacity 3, putting a fourth key makes size 4, so the eldest entry is evicted
            // and dropped; with capacity 0 the entry just put is itself the eldest and goes at
            // once.
            if (size() <= capacity)
                return false;
            // Runs inside the put, so the file is deleted before the new entry's setter returns.
            evict(eldest.getKey(), eldest.getValue());
            return true;
        }
    };

    /**
     * The status listener starts unset; load passes no delete listener, so evictions while loading
     * delete files silently.
     */
    AudioCacheMap(int capacity, DeleteListener deleteListener)
    {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    // The app's cache directory: Android points java.io.tmpdir at it
    String getDirectory()
    {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    /**
     * containsKey does not count as access, so asking does not save an entry from eviction.
     */
    synchronized boolean contains(String key)
    {
        return items.containsKey(key);
    }

    synchronized CacheItem getEntry(String key)
    {
        // On an access-ordered map get moves the key to the most recent end, so reading an entry
        // keeps it longer.
        CacheItem item = items.get(key);
        // A missing key is not added; callers get CacheItem.empty() instead.
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.CacheState getStatus(String key)
    {
        return getEntry(key).status;
    }

    synchronized String getFile(String key)
    {
        return getEntry(key).filename;
    }

    synchronized String getPath(String key)
    {
        // An empty file name gives an empty path rather than the bare directory.
        String filename = getFile(key);
        return filename.isEmpty() ? "" : new File(getDirectory(), filename).getPath();
    }

    synchronized boolean isDownloaded(String key)
    {
        return getEntry(key).downloaded;
    }

    // A name made from the key alone, keeping the key's file extension
    String createFilename(String key)
    {
        // nameUUIDFromBytes gives the same UUID for the same bytes, so a key always maps to the
        // same file name.
        String name = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
        int dot = key.lastIndexOf('.');
        // The extension is kept only when the last dot follows the last slash: "a/b/song.mp3"
        // gives the UUID plus ".mp3", while "a.b/track" gives the UUID alone.
        return dot > key.lastIndexOf('/') ? name + key.substring(dot) : name;
    }

    synchronized void setFilename(String key, String filename)
    {
        entry(key).filename = filename;
    }

    synchronized void setDownloaded(String key, boolean downloaded)
    {
        entry(key).downloaded = downloaded;
    }

    synchronized void setPriority(String key, int priority)
    {
        entry(key).priority = priority;
    }

    synchronized void setStatusWithValue(String key, int value, CacheItem.CacheState status)
    {
        // The value is stored before the status so a listener told of the change can read the new
        // value.
        entry(key).value = value;
        setStatus(key, status);
    }

    // The status listener hears of each change
    synchronized void setStatus(String key, CacheItem.CacheState status)
    {
        CacheItem item = entry(key);
        // Setting the status it already has tells nobody.
        if (item.status != status)
        {
            item.status = status;
            // Read once into a local, so a listener swapped out from another thread cannot be null
            // between the check and the call.
            AudioCacheCallbacks.StatusListener listener = statusListener;
            if (listener != null)
                listener.onStatusChanged(key, status);
        }
    }

    // Takes in the entries of another map that this one lacks or holds as not downloaded
    void mergeFrom(AudioCacheMap other)
    {
        Map<String, CacheItem> copy;
        // Copies the other map under its lock, then releases it before taking this one, so no
        // thread ever holds both locks and two maps merging into each other cannot deadlock.
        synchronized (other)
        {
            // The copy keeps the other map's use order, least recent first, so merged entries are
            // put in that order.
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this)
        {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet())
            {
                CacheItem own = items.get(entry.getKey());
                // An own entry stays unless the incoming one is downloaded and the own one is not;
                // a downloaded own entry is never replaced.
                if (own == null || (entry.getValue().downloaded && !own.downloaded))
                    items.put(entry.getKey(), copyOf(entry.getValue()));
            }
        }
    }

    /**
     * Holding the lock for the whole write keeps entries from changing between the count and the
     * records.
     */
    synchronized void save(Context context, String filename) throws IOException
    {
        // Written beside the file, then put in its place, so a failed save leaves the old one
        File file = context.getFileStreamPath(filename);
        File partFile = new File(file.getPath() + ".part");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(partFile))))
        {
            // Format: an entry count, then per entry the key, file name, status name, priority,
            // value and downloaded flag; load reads the same order.
            out.writeInt(items.size());
            // Iterating does not count as access, so entries are written least recently used
            // first.
            for (Map.Entry<String, CacheItem> entry : items.entrySet())
            {
                CacheItem item = entry.getValue();
                // writeUTF throws an IOException for strings over 65535 encoded bytes.
                out.writeUTF(entry.getKey());
                out.writeUTF(item.filename);
                out.writeUTF(item.status.name());
                out.writeInt(item.priority);
                out.writeInt(item.value);
                out.writeBoolean(item.downloaded);
            }
        }
        // renameTo replaces the old file in one step; when it fails the old file is untouched and
        // the save is reported as failed.
        if (!partFile.renameTo(file))
            throw new IOException("Unable to write " + file);
    }

    // A missing file throws FileNotFoundException
    static AudioCacheMap load(Context context, String filename) throws IOException
    {
        // Capacity comes from the service, so a file saved with more entries than that loses its
        // eldest ones while loading, and their files are deleted.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename))))
        {
            // A count of zero or less gives an empty map; a file cut short throws EOFException.
            for (int count = in.readInt(); count > 0; count--)
            {
                CacheItem item = map.entry(in.readUTF());
                item.filename = in.readUTF();
                // valueOf throws IllegalArgumentException for a status name not in CacheState.
                item.status = CacheItem.CacheState.valueOf(in.readUTF());
                item.priority = in.readInt();
                item.value = in.readInt();
                item.downloaded = in.readBoolean();
            }
        }
        catch (IllegalArgumentException e)
        {
            // Wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
        return map;
    }

    private CacheItem entry(String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            // Putting the new item can evict the eldest entry, but with a capacity above 0 not the
            // new one itself.
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Copies every field that save writes, so the copy saves the same record.
     */
    private static CacheItem copyOf(CacheItem item)
    {
        CacheItem copy = new CacheItem();
        copy.filename = item.filename;
        copy.status = item.status;
        copy.priority = item.priority;
        copy.value = item.value;
        copy.downloaded = item.downloaded;
        return copy;
    }

    private void evict(String key, CacheItem item)
    {
        // Entries never downloaded, or with no file name, leave no file and tell the listener
        // nothing.
        if (item.downloaded && !item.filename.isEmpty())
        {
            String path = new File(getDirectory(), item.filename).getPath();
            boolean deleted = new File(path).delete();
            DeleteListener listener = deleteListener;
            if (listener != null)
                listener.onDeleted(key, path, deleted);
        }
    }
}
