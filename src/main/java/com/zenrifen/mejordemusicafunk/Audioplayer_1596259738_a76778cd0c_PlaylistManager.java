/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The loaded or expanded playlist is kept in the
 * static currentPlaylist, which later EXPAND and SAVE requests read and which AudioService is also
 * told about. Every status change goes through setStatus, which keeps it in a field for broadcasts
 * and in shared preferences for the static getStatus and is… queries. A CANCEL intent acts in
 * onStartCommand on the main thread, flagging and cancelling the loader and expander that the
 * worker thread is using.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_a76778cd0c_PlaylistManager extends IntentService {
    // Actions for Intents
    private static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.action.CANCEL";

    // Actions for Broadcasts
    private static final String ACTION_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.broadcast.ERROR";

    // Intent extras
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // SharedPreferences keys for keeping track of status
    private static final String STATUS_KEY = "STATUS";

    // Constants
    private static final long DEFAULT_MAX_AGE = 24L * 60 * 60 * 1000; // 1 day in millisecs

    /**
     * Static so the playlist outlives each service instance; written by LOAD, EXPAND and
     * setCurrentPlaylist, read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These volatile fields are written on the worker thread and read or written by onStartCommand
     * and onDestroy on the main thread. Status starts as UNKNOWN in each new instance, while the
     * persisted copy keeps the last value written by any instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, by a CANCEL intent; a later LOAD on the same instance still runs the
     * load but is reported as CANCELLED_LOADING, and a later EXPAND stops before expanding.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1596259738_a76778cd0c_PlaylistManager() {
        super("Audioplayer_1596259738_a76778cd0c_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with max age 0, which makes loadPlaylist accept a saved playlist of any
     * age instead of the one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_a76778cd0c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or cannot be read. Only
     * a fresh load sets FRESH. The loader is kept in a
     * field so onStartCommand and onDestroy can cancel it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return loadedPlaylist;
        }

        try {
            // Read before the load, so the time spent loading does not count towards the
            // playlist's age.
            long now = System.currentTimeMillis();

            loader.load(this, filename);
            // No status is set on this path, so status stays LOADING.
            if (loader.isCancelled() || loader.hasFailed()) {
                return loadedPlaylist;
            }

            // Example: with maxAge 86,400,000 (one day) and savedAt two days earlier, age is
            // 172,800,000, so the result is STALE and null is returned; a negative age, from a
            // savedAt after now, is also STALE unless maxAge is 0 or less.
            long age = now - loader.savedAt;
            if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                loadedPlaylist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loadedPlaylist;
    }

    /**
     * Reads the status persisted by putStatus, so any component with a Context can query it
     * without binding to the service. An absent key gives UNKNOWN; a stored string must be a
     * PlaylistStatus name, since Enum.valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // Must equal the name used in putStatus, or this reads a different preferences file.
        final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager";

        SharedPreferences settings = wrapper.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains(STATUS_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Equals the start of each ACTION_ string, and the preferences name plus a trailing dot; the
     * EXTRA_ keys use a shorter prefix.
     */
    public static String getPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename reports ERROR_SAVING through an error broadcast
     * and writes nothing.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the loader field: onDestroy leaves this loader running while status is SAVING,
        // but a CANCEL in onStartCommand still sets its state to CANCELLED.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds broadcastError and the NOT_LOADED broadcast, and the persisted copy feeds
     * the static queries; callers set the status before broadcasting, so receivers see the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void putStatus(String key, PlaylistStatus status) {

        final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_a76778cd0c.PlaylistManager";

        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());

                // Commit the edits!
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra comes from the field, so setStatus must run before this call, as it
        // does at every call site.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These three checks read only the persisted status, so they reflect the last setStatus from
     * any instance.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method needs this manager, so onCreate must run before any intent is
        // handled, which the service lifecycle ensures; local broadcasts stay within the app
        // process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; a pending or running loader in any other status is
        // cancelled by setting its state field directly.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // Persisted first, so isLoadingOrExpanding returns true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the default is DEFAULT_MAX_AGE, 86,400,000 ms; createLoadIntent
            // passes 0 instead.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // Checked after the load, so a cancel that arrives mid-load discards even a loaded
            // playlist and reports CANCELLED_LOADING.
            if (cancelled || (loader != null) && loader.isCancelled() || (expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist and AudioService are updated before the broadcast, so
                    // receivers can call getCurrentPlaylist right away.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING,
                // or still LOADING when the loader reported failure without an exception.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expands whatever LOAD, an earlier EXPAND or setCurrentPlaylist last stored; with no
            // playlist the request fails as ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistID = playlist.id;

            // All four resource ids are required: a missing one defaults to 0, and
            // Resources.getStringArray throws Resources.NotFoundException for an id it cannot
            // find.
            int expandedFilesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int expandedTitlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int expandedDescriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int expandedTrackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: filename "" never saves; a null filename with the flag set gives true, and
            // savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;

            // A cancelled expansion stops here
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources r = getResources();
                if (r != null) {
                    // Stored in the field before expand runs, so a CANCEL during expansion can
                    // reach it through onStartCommand or onDestroy.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] expandedFiles = r.getStringArray(expandedFilesResID);
                        String[] expandedTitles = r.getStringArray(expandedTitlesResID);
                        String[] expandedDescriptions = r.getStringArray(expandedDescriptionsResID);
                        String[] expandedTrackTypes = r.getStringArray(expandedTrackTypesResID);

                        // The expander starts from the current playlist's settings, together with the
                        // four resource arrays.
                        expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
                        expander.playlistCacheEnabled = playlist.playlistCacheEnabled;
                        expander.inBuiltMetadataPolicy = playlist.inBuiltMetadataPolicy;
                        expander.cached = playlist.cached;

                        expandedPlaylist = expander.expand(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
                    }
                }
            }

            // Cancellation wins over a built playlist, so a cancelled expansion never replaces
            // currentPlaylist.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            // EXPANDED is persisted and AudioService is told before the broadcast and before any
            // save, which then moves the status on to SAVING and then SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null) {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist;
                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(broadcast);
            }

            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again after its checks; a null currentPlaylist ends as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Nothing to do - this action is handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancellation
        // takes effect while onHandleIntent is still busy with an earlier load or expand.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels any pending work again; the
            // CANCEL intent is still passed to super and queued, and onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
