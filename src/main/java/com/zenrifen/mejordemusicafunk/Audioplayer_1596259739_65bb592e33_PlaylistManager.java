/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through local broadcasts and a status value. The status is kept both in a field and in
 * shared preferences. Callers build intents, such as createLoadIntent for loads, and check
 * progress through the static isLoading, isSaving, isExpanding and getStatus, which read the
 * stored status. A loaded or expanded playlist becomes the process-wide current playlist, and
 * expand and save work on it, so a load or expand must succeed first. Cancel intents are caught in
 * onStartCommand on the main thread, so they can stop a running loader or expander instead of
 * waiting in the queue.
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

public class Audioplayer_1596259739_65bb592e33_PlaylistManager extends IntentService {
    public Audioplayer_1596259739_65bb592e33_PlaylistManager() {
        super("Audioplayer_1596259739_65bb592e33_PlaylistManager");

    }

    /**
     * Static, so it outlives each service instance and is shared by every caller in the process; a
     * successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set in onCreate; every broadcast goes through it, so only receivers registered with
     * LocalBroadcastManager in this process get the results.
     */
    private LocalBroadcastManager broadcaster;

    // An active loader (if any).
    private volatile Playlist.PlaylistLoader playlistLoader;

    // An active expander (if any).
    private volatile Playlist.PlaylistExpander playlistExpander;

    // Save most recent status, for use in saving and restoring state.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Whether current activity is cancelled.
    private volatile boolean cancelled;

    private static final String ACTION_PREFIX = getActionPrefix();
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * Builds an explicit intent for this service. The max age of 0 it stores makes loadPlaylist
     * accept a saved copy of any age, overriding the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx,
                Audioplayer_1596259739_65bb592e33_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extra keys use their own prefix rather than ACTION_PREFIX, so receivers must use these
     * constants rather than rebuild the strings.
     */
    private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    static final String BROADCAST_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_65bb592e33.PlaylistManager";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent for every failure and cancellation; its EXTRA_STATUS names which one occurred.
     */
    static final String BROADCAST_PLAYLIST_ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";

    // Name of the shared preferences file that holds the status.
    static final String STATUS_PREF = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_65bb592e33.PlaylistManager";
    /**
     * There is a single key, so each setStatus overwrites the previous value and only the latest
     * status is kept.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Reads the stored status rather than the service field, so it works from any component that
     * has no reference to the running service.
     */
    static boolean isExpanding(ContextWrapper ctxWrapper) {
        return getStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper ctxWrapper) {
        PlaylistStatus status = getStatus(ctxWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand request ends in savePlaylist when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper ctxWrapper) {
        PlaylistStatus status = getStatus(ctxWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN until the service has stored a status. After that, valueOf turns the stored
     * name back into a PlaylistStatus, so the name written by saveStatus must match a constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxWrapper.getSharedPreferences(STATUS_PREF, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_65bb592e33.PlaylistManager.";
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
        // Must be set before any intent is handled, since every broadcast path dereferences it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread for each start, before the intent is queued, so a cancel takes
     * effect while onHandleIntent is busy. The cancel intent is still passed to super and later
     * reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The load and expand branches check this flag after their work returns. Setting
                // the loader state and cancelling the expander stop work that is already running.
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // onDestroy then cancels any loader or expander that is still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one intent at a time in arrival order on the worker thread, so loads, expands and
     * saves never overlap. Each branch sets a starting status first so the static checks can see
     * the work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final Playlist playlist;

                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default max age of one day.
                final long MAX_LOAD_AGE_MILLISECS = 1000L * 60L * 60L * 24L;
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAX_LOAD_AGE_MILLISECS);

                // A missing or empty name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillis);

                // The load counts as cancelled if the service flag or either worker reports a
                // cancel. The expander check can also see an expander left over from an earlier
                // expand in this service instance.
                if (!cancelled &&
                        (playlistLoader == null || !playlistLoader.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            // The status stays FRESH from loadPlaylist; no separate loaded status
                            // is set.
                            Intent statusIntent = new Intent();
                            statusIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current, and AudioService is told, before the
                            // broadcast goes out, so PLAYLIST_LOADED receivers can read
                            // getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            AudioService.onPlaylistLoaded(playlist);
                            statusIntent.putExtra(EXTRA_FILENAME, filename);
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(statusIntent);
                        }
                    } else {
                        // A null playlist means NOT_FOUND, STALE or ERROR_LOADING. A loader that
                        // failed without throwing leaves LOADING. The status name is sent so the
                        // receiver can tell these apart.
                        Intent statusIntent = new Intent();
                        statusIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        statusIntent.putExtra(EXTRA_STATUS, status.name());
                        statusIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(statusIntent);
                    }
                } else {
                    // The current playlist stays unchanged even if a playlist was loaded.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                final Playlist playlist;

                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the current playlist, so an earlier load or expand in this
                // process must have set one.
                final Playlist currPlaylist = getCurrentPlaylist();
                if (currPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No current playlist to expand.
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = currPlaylist.id;
                // Each id names a string-array resource. The arrays are read below and passed to
                // expand in the same order.
                final int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // A missing extra gives null, which is not the blank value. With the save flag
                // set, savePlaylist is still called and then fails with ERROR_SAVING.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Save expanded playlist, if filename is provided rather than the reserved blank
                // value.
                final boolean saveExpandedFile = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Only the service flag is checked before expanding; a cancel that arrives during
                // expansion is caught by the expander check afterwards.
                if (cancelled) {
                    playlist = null; // Cancelled.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currPlaylist.id);
                    return;
                } else {
                    final Resources resources = getResources();

                    if (resources == null) {
                        // Error retrieving resources.
                        playlist = null;
                    } else {
                        // Stored in the field so that onStartCommand and onDestroy can cancel this
                        // run; it starts from the current playlist's id and title.
                        playlistExpander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.title);
                        if (playlistExpander == null) {
                            playlist = null;
                        } else {
                            final String[] mediaFiles =
                                    resources.getStringArray(filesResId);
                            final String[] titles =
                                    resources.getStringArray(titlesResId);
                            final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copy the base properties of the current playlist to the expander.
                            playlistExpander.description = currPlaylist.description;
                            playlistExpander.imageUrl = currPlaylist.imageUrl;
                            playlistExpander.author = currPlaylist.author;
                            playlistExpander.metadataCacheEnabled = currPlaylist.metadataCacheEnabled;
                            // The expander gets copied fields, not currPlaylist itself; build
                            // yields the playlist that becomes current below.
                            playlist = playlistExpander.expand(mediaFiles, titles,
                                    descriptions, trackTypes).build();
                        }
                    }
                }

                if (playlistExpander == null ||
                        !playlistExpander.isCancelled()) {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, before it is made current.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent statusIntent = new Intent();
                            statusIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(statusIntent);
                        }

                        // Saving runs after the broadcast and moves the status from EXPANDED to
                        // SAVING, then to SAVED or ERROR_SAVING.
                        if (saveExpandedFile)
                            savePlaylist(playlist, filename);
                    } else {
                        // Reached when getResources returned null, so nothing was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * While the status is SAVING, the loader, which then holds the save, is not marked cancelled.
     * Loads and expansions still pending or running are cancelled.
     */
    @Override
    public void onDestroy() {
        // Cancel any ongoing loads.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() ||
                    playlistLoader.isRunning()))
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() ||
                playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Puts a new loader in the shared field so a cancel can reach it, then loads the file. Returns
     * a playlist only if the load completed and the saved copy is young enough; in every other
     * case it returns null, with the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // The time is read before the load starts, so the time spent loading does not
                // count toward the playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long playlistAgeMillis = currentTimeMillis - playlistLoader.savedAt;
                    // With a one-day limit of 86,400,000 ms, a copy saved 25 hours ago has an age
                    // of 90,000,000 and is STALE. A savedAt later than now gives a negative age,
                    // which is also STALE. A limit of 0 or less accepts any age.
                    if (maxAgeMillis <= 0L ||
                            (playlistAgeMillis >= 0L &&
                                    playlistAgeMillis <= maxAgeMillis)) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING. Otherwise it wraps
     * the playlist in a new loader, writes the file and broadcasts SAVED or an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Reuses the shared loader field, which onDestroy leaves alone while the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is written first, so broadcastError always reports the status just set. The value
     * is also stored for the static getters.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREF, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously on this worker thread, so the status is stored
                // before the next step or broadcast runs.
                editor.commit();
            }
        }
    }

    /**
     * The filename and playlist id extras are added only when they are non-null, so receivers must
     * treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Sent only after save returns without an IOException.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent saveIntent = new Intent();
        saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saveIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(saveIntent);
    }
}
