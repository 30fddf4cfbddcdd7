/*
 * An IntentService that loads, expands and saves playlists on its single worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. Each step writes a
 * PlaylistStatus both to the volatile field and to private shared preferences, so the static
 * readStatus helpers can check progress from any ContextWrapper, even after the service has
 * stopped. A successful load or expand stores its result in the static currentPlaylist, and EXPAND
 * and SAVE read from it, so a load or setCurrentPlaylist call must come before them. Cancel
 * intents are handled in onStartCommand, before queuing, by setting flags that the worker checks
 * after loading or expanding.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_1a74241eff_PlaylistManager extends IntentService {

    /**
     * Used by the four action names and the five broadcast names; the extra keys use their own
     * prefix.
     */
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_1a74241eff.PlaylistManager.";

    // Name of the shared preferences holding the manager's status
    private static final String PLAYLIST_MANAGER_KEY =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_1a74241eff.PlaylistManager";
    /**
     * Preference key under which setStatus stores the status enum name; readStatus parses it back
     * with valueOf.
     */
    private static final String STATUS = "STATUS";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    // Default maximum age of a saved playlist (1 day) in millisecs
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it outlives the service instance, which IntentService stops once its queue is
     * empty. It is set by the loaded and expanded broadcasts and by setCurrentPlaylist, and read
     * by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread in onStartCommand and read by the worker in onHandleIntent.
     */
    private volatile boolean cancelled;

    /**
     * Both loading and saving use this loader; onDestroy and onStartCommand cancel it by setting
     * its state directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
     * is accepted.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null,
                                       context, Audioplayer_1596259738_1a74241eff_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    public Audioplayer_1596259738_1a74241eff_PlaylistManager() {
        super("Audioplayer_1596259738_1a74241eff_PlaylistManager");
    }

    /**
     * Returns null when loading is cancelled, fails, finds the file missing or stale, or hits an
     * IOException. The stale, missing and IOException cases set a status; the cancelled and failed
     * cases leave the status as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader == null)
            return playlist;

        try {
            // The time is taken before the load, so the time spent loading does not add to the
            // age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed()) {
                // Example: with the default limit of 86400000 ms, a file saved two days ago has an
                // age of 172800000 ms, so it is STALE and null is returned. A negative age, where
                // savedAt is later than now, also counts as stale when a limit is set.
                long ageMillisecs = now - loader.savedAt;

                if ((maxAgeMillisecs > 0L) &&
                    ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs)))
                    setStatus(PlaylistStatus.STALE);
                else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException fnfex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
     * broadcast. A successful save broadcasts PLAYLIST_SAVED and returns before reaching that
     * path. An IOException is printed and also ends in ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename))
            ;
        else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. The stored string comes only from
     * setStatus, which writes enum names for valueOf to read back.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = wrapper.getSharedPreferences(
                PLAYLIST_MANAGER_KEY, Context.MODE_PRIVATE);

        if ((settings != null) && settings.contains(STATUS))
            status =
                PlaylistStatus.valueOf(
                    settings.getString(
                        STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * These helpers read the saved status rather than the field, so they report the last step
     * recorded, even from other components.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Broadcasts stay inside the app process through LocalBroadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING. A pending or running expander is
        // always cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the one-day default applies; newLoadIntent always sends
                // 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                Audioplayer_1596259738_1a74241eff_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is checked after the blocking load, because onStartCommand can set
                // these flags during it. A null playlist then broadcasts PLAYLIST_NOT_LOADED,
                // whose status tells a missing file from a stale or unreadable one.
                if (cancelled ||
                    ((loader != null) && loader.isCancelled()) ||
                    ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null)
                    broadcastPlaylistNotLoaded(filename);
                else
                    broadcastPlaylistLoaded(filename, playlist);

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied into a local so that a change to the static field during expansion does
                // not affect this run.
                final Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = playlist.id;
                final int filesResId = intent.getIntExtra(
                    EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(
                    EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(
                    EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(
                    EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save needs both the flag and a filename other than "". A null filename passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;

                // Checks for a cancel that arrived before expansion started.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The expander takes id and title from the current playlist; description,
                        // image URL, author and category are copied next. The four resource arrays
                        // become the tracks of the newly built playlist.
                        expander = new Playlist.PlaylistExpander(
                            playlist.id, playlist.title);

                        if (expander != null) {
                            String[] fileNames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expandedPlaylist = expander.expand(
                                                    fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked before the null test, so a cancelled expansion reports
                // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                if (((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                setStatus(PlaylistStatus.EXPANDED);

                // AudioService, the broadcast and currentPlaylist all get the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null)
                    broadcastPlaylistExpanded(expandedPlaylist);

                // The save runs after the expanded broadcast, so listeners hear of the expansion
                // before the save result.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);

            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist; if it is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Before sending, it also stores the playlist as current and notifies AudioService.
     */
    private void broadcastPlaylistLoaded(final String filename,
                                         final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();

            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent savedIntent = new Intent();

        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();

            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the current one, so a later SAVE writes it.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Always carries the status; the filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates the field and the preferences together, so the broadcasts and readStatus see the
     * same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        saveStatus(STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_KEY, Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is saved before the next step or
                // broadcast.
                editor.commit();
            }
        }
    }
}
