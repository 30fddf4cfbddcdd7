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

/**
 * Local service that loads, expands and saves playlists without blocking the main thread.
 */
public class PlaylistManager extends IntentService {
    /**
     * Prefix of the Intent actions handled by this service.
     */
    private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.PlaylistManager.action.";
    /**
     * The Intent action prefix that is used to broadcast the playlist events.
     */
    private static final String BROADCAST_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.PlaylistManager.broadcast.";
    /**
     * Prefix of the Intent extra keys.
     */
    private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";

    /*
     * Actions from clients
     */

    /**
     * Loads a pre-defined playlist from persistent storage.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    /**
     * Expands the current playlist from string array resources.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    /**
     * Saves the current playlist to persistent storage.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    /**
     * Cancels the current playlist operation.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    /*
     * Events posted BACK to clients
     */
    /**
     * Broadcast action indicating that a playlist was loaded from storage.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /**
     * Sent when a load ends with no playlist (stale, not found or failed); it carries the status
     * name and the filename.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * Broadcast action indicating that a playlist was saved to storage.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Broadcast action indicating that a playlist was expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Broadcast action indicating that an error occurred.
     */
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * The empty filename, which is treated as missing.
     */
    private static final String FILENAME_USE_DEFAULT = "";
    /**
     * The filename value for use in Bundle intent extras.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * The maximum age in milliseconds of a stored playlist that we
     * accept to load as-is.  Older playlists are considered stale.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Default value for the maximum age of a playlist (one day).
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Resource id of the playlist file strings.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /**
     * Resource id of the playlist title strings.
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    /**
     * Resource id of the playlist description strings.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    /**
     * Resource id of the playlist track type strings.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Whether the playlist should be saved once it has been expanded.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Preferences file
     */
    private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_e1afbd5ddb.PlaylistManager";
    /**
     * The preferences key for the status.
     */
    private static final String STATUS = "STATUS";

    /**
     * The current playlist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The playlist loader instance, for cancels.  Volatile avoids synchronization requirements, if any.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The playlist expander instance, for cancels.  Volatile avoids synchronization requirements, if any.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Cancelled flag.  Volatile avoids synchronization requirements, if any.
     */
    private volatile boolean cancelled;
    /**
     * The current playlist status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The local broadcast manager for this app context.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Constructor.
     */
    public PlaylistManager() {
        // IntentService handles queued intents one at a time on a single worker thread with this
        // name, so loads, expands and saves never overlap.
        super("Audioplayer_1596259738_e1afbd5ddb_PlaylistManager");
    }

    /**
     * Creates an Intent to load the playlist
     *
     * @param context  the context we are launching from
     * @param filename the filename string
     * @return the created Intent
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent;

        // A max age of 0L turns off the freshness check in loadPlaylist, so a playlist loaded
        // through this intent is never treated as stale. The one-day default applies only when the
        // extra is absent.
        intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads a playlist from storage, if available.
     * Returns the stored playlist unless it is older than maxAge (checked only when maxAge > 0L), otherwise null.
     */
    @SuppressWarnings("resource")
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        // Stays null when the loader reports cancelled or failed without throwing; the stored
        // status is then left as it was, normally LOADING.
        PlaylistStatus loadStatus = null;
        // Create a new instance
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;

        if (loader == null) {
            return result;
        }

        try {
            // Taken before the read, so the time spent reading does not count toward the
            // playlist's age.
            final long now = System.currentTimeMillis();
            // Load the stored file
            loader.read(this, fileName);

            if (!loader.isCancelled() && !loader.isFailed()) {
                // Age of the stored playlist
                final long age = now - loader.timestamp;

                // A check that only runs when maxAge is positive. With maxAge 86400000 (one day),
                // a timestamp 90000000 ms old gives age 90000000 > 86400000, so the playlist is
                // STALE. A timestamp in the future gives a negative age and is also STALE.
                if ((0L < maxAge) && ((age < 0L) || (age > maxAge))) {
                    // Freshness check failed
                    loadStatus = PlaylistStatus.STALE;
                } else {
                    result = loader.toPlaylist(this);
                    loadStatus = PlaylistStatus.FRESH;
                }
            }
        } catch (final FileNotFoundException ffe) {
            // A missing file is reported as NOT_FOUND, not as a loading error, and prints no stack
            // trace.
            loadStatus = PlaylistStatus.NOT_FOUND;
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            loadStatus = PlaylistStatus.ERROR_LOADING;
        }

        // Set the new status
        if (null != loadStatus) {
            setStatus(loadStatus);
        }

        return result;
    }

    /**
     * Reads the current playlist status.
     *
     * @param context the context wrapper to create shared preferences.
     * @return the current status, if any, else PlaylistStatus.UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // valueOf throws IllegalArgumentException if the stored text is not a constant name.
        // Renaming a PlaylistStatus constant breaks reading values already stored under the old
        // name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same private preferences file that storeStatus writes, so other components can read the
        // status without a service instance.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((null != prefs) && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Gets the prefix shared by this service's names.
     *
     * @return PREFS_NAME followed by a dot
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Sets the current playlist static variable.
     *
     * @param currentPlaylist the current playlist.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        // Static, so the playlist outlives any single service instance and is shared with callers
        // outside the service.
        PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves the playlist, if any, to persistent storage.
     *
     * @param playlist the playlist (or null) to save.
     * @param fileName the fileName (or null) to save as.
     */
    @SuppressWarnings("resource")
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // An empty filename counts as missing. A null playlist, a null filename or an empty one
        // all end in ERROR_SAVING.
        if ((null != playlist) && (null != fileName) && !FILENAME_USE_DEFAULT.equals(fileName)) {
            // While the status is SAVING, onDestroy leaves the loader alone.
            setStatus(PlaylistStatus.SAVING);

            // Create a new instance
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, fileName);

                setStatus(PlaylistStatus.SAVED);

                // Send the 'playlist saved' broadcast
                broadcastSaved(fileName);
                // Returns early so a successful save does not fall through to the error path
                // below.
                return;
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // No playlist or filename, or the save failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError sends the status field, so the ERROR_SAVING set just above is what
        // receivers see.
        broadcastError(fileName, null);
    }

    /**
     * Sets and stores the current playlist status.
     *
     * @param status the playlist status.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set before the preference write, so broadcasts built right after setStatus
        // carry the new value.
        this.status = status;
        storeStatus(STATUS, status);
    }

    /**
     * Sends the 'playlist saved' broadcast.
     *
     * @param fileName the fileName of the stored playlist.
     */
    private void broadcastSaved(final String fileName) {
        // Send the action complete broadcast
        final Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Stores the playlist status.
     *
     * @param key   the STATUS key.
     * @param value the PlaylistStatus value.
     */
    private void storeStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, value.name());
                // commit() writes before it returns, so a readStatus call right afterwards sees
                // the new value. Its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Sends the error broadcast with the current status.
     *
     * @param fileName   the fileName of the stored playlist, if present.
     * @param playlistId the id of the playlist, if present.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        // Send the error broadcast
        final Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status field, so callers must call setStatus before broadcasting.
        bcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if (null != fileName) {
            bcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (null != playlistId) {
            bcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Gets the current playlist static variable.
     *
     * @return the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the current playlist status and returns whether the playlist is expanding.
     *
     * @param context the context wrapper to create shared preferences.
     * @return the expanding state of the playlist.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // These checks read the stored status, not the service field. They answer even when no
        // service instance exists.
        return (PlaylistStatus.EXPANDING == status);
    }

    /**
     * Reads the current playlist status and returns whether the playlist is loading or expanding.
     *
     * @param context the context wrapper to create shared preferences.
     * @return the loading / expanding state of the playlist.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
    }

    /**
     * Reads the current playlist status and returns whether the playlist is saving or expanding.
     *
     * @param context the context wrapper to create shared preferences.
     * @return the saving / expanding state of the playlist.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
    }

    @Override
    public void onCreate() {
        // Must run before any broadcast. onCreate always completes before the first
        // onHandleIntent.
        super.onCreate();
        // Get the local broadcast manager instance
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the loader / expander, if any and applicable
        if ((PlaylistStatus.SAVING != status) && (null != loader)) {
            if (loader.isStarted() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((null != expander) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /*
     * onHandleIntent() runs on a worker thread even though it is styled like an event handler.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Null intents are ignored.
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set the loading status
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // An empty filename is treated the same as a missing one.
                if (null == fileName || FILENAME_USE_DEFAULT.equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // Load the playlist
                final Playlist preloadedPlaylist = loadPlaylist(fileName, maxAge);
                // The cancelled flag is only ever set, never cleared, in this class. After a
                // cancel, every later load or expand handled by the same instance reports as
                // cancelled.
                if (cancelled || ((null != loader) && loader.isCancelled()) || ((null != expander) && expander.isCancelled())) {
                    // Cancelled either through internal flag, playlist loading or expanding are cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (null != preloadedPlaylist) {
                    // Playlist loaded, indicate loaded
                    if (null != preloadedPlaylist) {
                        // Send the 'playlist loaded' broadcast
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the current playlist
                        currentPlaylist = preloadedPlaylist;
                        // Post the unexpanded playlist to the audio service
                        AudioService.onPlaylistLoaded(preloadedPlaylist);
                        bcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        bcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", preloadedPlaylist.id);
                        localBroadcastManager.sendBroadcast(bcastIntent);
                    }
                } else {
                    // Unable to load the playlist, indicate it's not loaded
                    // Send the 'playlist not loaded' broadcast
                    final Intent bcastIntent = new Intent();
                    bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Can still be LOADING when the loader failed without throwing, because
                    // loadPlaylist sets no status in that case.
                    bcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                    bcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    localBroadcastManager.sendBroadcast(bcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set the expanding status
                setStatus(PlaylistStatus.EXPANDING);

                // Get a reference to the current playlist and extras
                final Playlist playlist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                // All four resource-id extras must name string arrays. For id 0 or any missing id,
                // getStringArray throws Resources.NotFoundException.
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String playlistFileName = null;
                boolean savePlaylist = false;

                if (null != playlist) {
                    playlistId = playlist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so saving is attempted and then reported
                    // as ERROR_SAVING by savePlaylist.
                    savePlaylist = (!FILENAME_USE_DEFAULT.equals(playlistFileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return; // Getting outta here...
                }

                // Checked before any work, so a cancel that arrives before the expand begins skips
                // it entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (null != playlist) {
                    final Resources r = getResources();
                    if (null != r) {
                        // Create a new instance
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (null != expander) {
                            final String[] files = r.getStringArray(filesResId);
                            final String[] titles = r.getStringArray(titlesResId);
                            final String[] descriptions = r.getStringArray(descriptionsResId);
                            final String[] trackTypes = r.getStringArray(trackTypesResId);

                            // Copy the playlist settings into the expander
                            expander.baseUrl = playlist.baseUrl;
                            expander.artist = playlist.artist;
                            expander.album = playlist.album;
                            expander.artworkUrl = playlist.artworkUrl;

                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel during expanding wins even if build() still returned a playlist.
                if ((null != expander) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (null != expandedPlaylist) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Hand the playlist over to the AudioService
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // Send the 'playlist expanded' broadcast
                    if (null != expandedPlaylist) {
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the current playlist
                        currentPlaylist = expandedPlaylist;
                        bcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(bcastIntent);
                    }

                    // If the 'saveAfterExpanding' flag has been set, store the expanded playlist
                    if (savePlaylist) {
                        // Runs after the expanded broadcast. If the save fails, the status becomes
                        // ERROR_SAVING and a separate error broadcast follows.
                        savePlaylist(expandedPlaylist, playlistFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set the saving status
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;
                String playlistFileName = null;

                // A null or empty filename makes savePlaylist report ERROR_SAVING.
                playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

                if (null != playlist) {
                    savePlaylist(playlist, playlistFileName);
                } else {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here on the main thread because onHandleIntent only sees it after the
        // current job finishes.
        if ((null != intent) && ACTION_CANCEL.equals(intent.getAction())) {
            // Set the cancelled flag and cancel the loader and expander
            cancelled = true;

            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }

            // Stop self
            stopSelf();
        }

        // The cancel intent is still queued by super and reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
