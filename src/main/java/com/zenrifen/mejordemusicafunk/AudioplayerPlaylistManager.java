/*
 * Background intent service that loads a saved playlist file, expands the loaded playlist from
 * string-array resources and saves it back, reporting each outcome through local broadcasts.
 * onHandleIntent handles intents one at a time on a worker thread, while onStartCommand handles
 * cancel intents as soon as they arrive by flagging the current loader and expander. Each step
 * records a PlaylistStatus both in a field and in private shared preferences, so the static
 * isLoading, isExpanding and isSaving helpers can report progress. The static loadedPlaylist links
 * the actions: load and expand set it, expand uses it as its seed, and save writes it.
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

public class AudioplayerPlaylistManager extends IntentService {
    /**
     * Obtained in onCreate; every broadcast goes through it, so they stay within the app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Last value written by setStatus; broadcastError reads it for EXTRA_STATUS, and onDestroy
     * reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a cancel intent; after that, load and expand requests handled by
     * this instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Held in a field so that onStartCommand and onDestroy, on the main thread, can cancel an
     * expand in progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The loader for the current load or save, held so that a cancel or onDestroy can mark it
     * cancelled.
     */
    private volatile Playlist.PlaylistLoader fileTask;

    /**
     * Name of the private preferences file that holds the persisted status.
     */
    private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_69d392e4ad.PlaylistManager";
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_69d392e4ad.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Largest accepted age of the saved file in milliseconds; zero or less accepts any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS_PREFS_KEY = "STATUS";

    /**
     * The playlist most recently loaded or expanded by this service.
     */
    private static Playlist loadedPlaylist;

    /**
     * Creates an intent that makes this service load the playlist from the
     * given file, whatever its age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the age check in loadPlaylist, because maxAgeMillisecs <= 0 accepts the
        // file.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the file's playlist only if the loader neither failed nor was cancelled and the file
     * is young enough; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
     * with status still LOADING if the loader reports failure without throwing.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        fileTask = new Playlist.PlaylistLoader();
        if (fileTask != null) {
            try {
                // The time is taken before loading, so the time spent loading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                fileTask.load(this, filename);
                if (!fileTask.isCancelled()
                        && !fileTask.hasFailed()) {
                    final long lastModified = fileTask.savedAt;
                    // Example: savedAt 1000 and now 61000 give an age of 60000, accepted under the
                    // one-day limit of 86400000; a negative age, from a savedAt later than now, is
                    // rejected unless the limit is zero or less.
                    final long age = now - lastModified;
                    if (maxAgeMillisecs <= 0L
                            || age >= 0L && age <= maxAgeMillisecs) {
                        playlist = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // The playlist file is older than allowed.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored; Enum.valueOf throws IllegalArgumentException
     * if the stored string names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                wrapper.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREFS_KEY)) {
            String statusName =
                    prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        final boolean expanding = readStatus(wrapper) == PlaylistStatus.EXPANDING;
        return expanding;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both helpers return true
     * during an expand.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        final boolean loading =
                status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
        return loading;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        final boolean saving =
                status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
        return saving;
    }

    public AudioplayerPlaylistManager() {
        // The name given to IntentService for its worker thread.
        super("Audioplayer_1596259738_69d392e4ad_PlaylistManager");
    }

    /**
     * On success status becomes SAVED and a saved broadcast carries the filename; a null playlist,
     * a null or empty filename, or an IOException sets ERROR_SAVING and sends an error broadcast
     * instead.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // Nothing to save or no file name given.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is stored before the write, so onDestroy does not mark the loader cancelled while
        // it writes.
        setStatus(PlaylistStatus.SAVING);
        fileTask = new Playlist.PlaylistLoader(playlist);
        if (fileTask == null) {
            return;
        }

        try {
            fileTask.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field and persists the same value, so readStatus in other components sees the
     * change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS_PREFS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus val) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, val.name());
                // commit writes synchronously on the calling thread, so the stored status is
                // current when setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * status is read when the intent is built, so callers set the error status first; the filename
     * and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any intent is handled, because every broadcast method uses
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Do not stop saving of the playlist.
        if (status != PlaylistStatus.SAVING && fileTask != null
                && (fileTask.isRunning() || fileTask.isPending())) {
            fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // An expander that is still running or pending is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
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
            // LOADING is stored before the filename is checked, so even a rejected request passes
            // through it.
            setStatus(PlaylistStatus.LOADING);
            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a one-day limit (86400000 ms); createLoadIntent passes 0
            // instead to accept any age.
            final long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                        86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // The result is delivered only if no cancel arrived: the service flag, the loader
            // state and any expander left from an earlier expand must all be uncancelled,
            // otherwise even a loaded playlist ends as CANCELLED_LOADING.
            if (!cancelled && (fileTask == null || !fileTask.isCancelled())
                    && (expander == null || !expander.isCancelled())) {
                if (playlist != null) {
                    if (playlist != null) {
                        Intent doneIntent = new Intent();
                        doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored statically before AudioService is notified and the broadcast is
                        // sent, so receivers can read it through getLoadedPlaylist.
                        loadedPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        doneIntent.putExtra(EXTRA_FILENAME, filename);
                        doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(doneIntent);
                    }
                } else {
                    // Without a cancel, a null playlist reports the reason through EXTRA_STATUS:
                    // STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed without
                    // throwing.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // The seed is the playlist left by an earlier load or expand, so an expand with
            // nothing loaded fails with ERROR_EXPANDING.
            final Playlist seedPlaylist = loadedPlaylist;
            if (seedPlaylist == null) {
                // There is no loaded playlist to expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = seedPlaylist.id;
            // Each resource id defaults to 0 when the extra is absent, and getStringArray(0)
            // throws Resources.NotFoundException.
            final int titlesResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag to be true and a filename that is not empty; a null filename
            // passes this test, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                    EXTRA_SAVE_AFTER_EXPANDING, false);

            final Playlist playlist;

            // A cancel that arrived before this point ends the request before any resources are
            // read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, seedPlaylist.id);
                return;
            } else {
                if (seedPlaylist != null) {
                    // Expand the newly read playlist.
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The field is set before expand runs, so a cancel from onStartCommand
                        // can reach it.
                        expander = new Playlist.PlaylistExpander(seedPlaylist.id, seedPlaylist.title);
                        if (expander != null) {
                            // The four arrays are read in this order but passed to expand as
                            // files, titles, descriptions, types.
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);
                            String[] filesPaths =
                                    resources.getStringArray(filesResId);
                            // Seed metadata is copied, so the built playlist keeps the author,
                            // description, image URL and cache setting.
                            expander.author = seedPlaylist.author;
                            expander.description = seedPlaylist.description;
                            expander.imageUrl = seedPlaylist.imageUrl;
                            expander.metadataCacheEnabled = seedPlaylist.metadataCacheEnabled;
                            playlist =
                                    expander.expand(filesPaths, titles, descriptions, trackTypes)
                                            .build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
            }
            // Cancellation is checked first, so a cancel during expand discards a playlist that
            // was built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                // Broadcast the expanded playlist.
                if (playlist != null) {
                    Intent doneIntent = new Intent();
                    doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    doneIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The expanded playlist replaces the seed, so a later save writes the expanded
                    // version.
                    loadedPlaylist = playlist;
                    doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(doneIntent);
                }

                // The save runs on the same worker thread after the broadcast and moves status to
                // SAVING, then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else { // playlist == null
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
            // missing.
            setStatus(PlaylistStatus.SAVING);
            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever the last load or expand left, which may be null.
            Playlist playlist = loadedPlaylist;
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread when the intent arrives, while onHandleIntent
        // waits in the worker queue, so a cancel reaches the work that is running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileTask != null) {
                fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the service to stop, which leads to onDestroy.
            stopSelf();
        }

        // The cancel intent is still queued through super, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
