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
 * IntentService that loads and/or saves track playlists, expands playlists asynchronously and performs
 * other playlist-related tasks. Other components can send actions asynchronously to the service using
 * {@link android.content.Context#startService(android.content.Intent) Context.startService()}. The
 * service handles each action in sequence on its own worker thread. When the service has finished
 * handling each action it stops itself. The {@code Intent} used to start the service must include
 * an {@code action} string that specifies what task to perform. Each action may have optional
 * parameters in the form of {@code extra} values included in the intent.
 */
public class PlaylistManager extends IntentService
{
    // Action indicating the PlaylistManager sevice is to load a playlist
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    // Action indicating the PlaylistManager sevice is to expand a playlist
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    // Action indicating the PlaylistManager sevice is to save the current playlist
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    // Action indicating the PlaylistManager sevice is to cancel any pending operations
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // Key used in an intent's extra values for the filename of the playlist to load or save
    public static final String EXTRA_FILENAME =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    // Key used in an intent's extra values for the ID of an expanded playlist
    private static final String EXTRA_PLAYLIST_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    // Key used in an intent's extra values for the status of the service
    static final String EXTRA_STATUS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    // Key used in an intent's extra values for the resource ID of the playlist's files array
    static final String EXTRA_FILES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    // Key used in an intent's extra values for the resource ID of the playlist's titles array
    static final String EXTRA_TITLES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    // Key used in an intent's extra values for the resource ID of the playlist's descriptions array
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    // Key used in an intent's extra values for the resource ID of the playlist's track-types array
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Key used in an intent's extra values for whether to save the playlist once it has been expanded
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Key used in an intent's extra values for the maximum age of a persisted playlist
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Name of the shared preferences store holding the service status
    private static final String PREFS_NAME =
            "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_41380bccb1.PlaylistManager";

    // Key of the service status in the shared preferences store
    private static final String PREF_STATUS = "STATUS";

    // Broadcast Action indicating a previously saved playlist has been loaded
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    // Broadcast Action indicating a previously saved playlist could not be loaded
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    // Broadcast Action indicating a playlist has been expanded
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    // Broadcast Action indicating a playlist has been saved to a file
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    // Broadcast Action indicating an error has occurred
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // Most recently loaded playlist
    private static Playlist currentPlaylist;

    // Status of the PlaylistManager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Cancelled state
    private volatile boolean cancelled = false;

    // Loads and saves playlists
    private volatile Playlist.PlaylistLoader playlistStore;

    // Expands playlists
    private volatile Playlist.PlaylistExpander playlistExpander;

    // Service used to broadcast intents as notifications
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates a playlist manager service.
     */
    public PlaylistManager()
    {
        // The name is given to the IntentService worker thread, which handles every action one at
        // a time.
        super("Audioplayer_1596259738_41380bccb1_PlaylistManager");

    }

    // Returns an Intent that can be used to send an "load playlist" action to PlaylistManager.
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent =
                new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any
        // age is loaded. The one-day default in onHandleIntent applies only when this extra is
        // absent.
        intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist from storage. If the playlist hasn't been persisted or cannot be loaded, or if
     * it was persisted more than a specified maximum number of milliseconds ago, null is returned.
     *
     * @param filename The name of file containing the playlist to load
     * @param maxAgeMillisecs The max time in milliseconds since last save for a playlist to be loaded
     * @return The loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();

        if (playlistStore != null)
        {
            try
            {
                // Get the current time
                long loadedAt = System.currentTimeMillis();

                // Load the playlist from file
                playlistStore.load(this, filename);

                // If loading has been cancelled or has failed, bail
                if (playlistStore.isCancelled() || playlistStore.hasFailed())
                    return playlist;

                // If playlist is stale (last updated more than maxAgeMillisecs ago), bail
                long staleTime = loadedAt - playlistStore.savedAt;
                // Example: with maxAgeMillisecs 86400000 (one day), a playlist saved 90000000 ms
                // before loadedAt is stale. A negative age, where savedAt is later than the
                // current clock, is also stale. A max age of 0 or less skips the check.
                if (maxAgeMillisecs > 0L && (staleTime < 0L || staleTime > maxAgeMillisecs))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = playlistStore.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException. Its catch must come first so
                // a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the status of the PlaylistManager
     *
     * @param contextWrapper The calling activity or service
     * @return The PlaylistManager's status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Reads the persisted copy written by storeStatus, so activities and other services can
        // query the status without a reference to this service instance.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If no status has been stored yet, the result is UNKNOWN.
        if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS))
        {
            String statusStr =
                    sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // Status is stored by enum name. Renaming or removing a PlaylistStatus constant makes
            // an older stored value throw IllegalArgumentException here.
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    /**
     * Returns the prefix of the actions handled and broadcast by the PlaylistManager
     *
     * @return The action prefix
     */
    public static String getActionPrefix()
    {
        // Every action and broadcast name is built from this prefix, so senders and receivers must
        // use the constants rather than literal strings.
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_41380bccb1.PlaylistManager.";
    }

    /**
     * Sets a the current playlist
     *
     * @param playlist The playlist
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // The field is static, so the playlist outlives any single service instance. It is
        // replaced after each successful load or expand.
        PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the current playlist to storage.
     *
     * @param playlist The playlist to save
     * @param filename The name of file to save the playlist to for later re-use
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Holds the exception so it is printed once, on the shared error path below.
        IOException savePlaylistException = null;

        // If filename was supplied, persist the playlist
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // SAVING is set only once the inputs are valid. A null playlist, or a null or empty
            // filename, goes straight to ERROR_SAVING below with nothing printed.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the error reporting that follows.
                    return;
                }
                catch (IOException e) {
                    savePlaylistException = e;
                }
            }
            else
            {
                return;
            }
        }

        // If we got this far something must have thrown an error
        if (savePlaylistException != null)
            savePlaylistException.printStackTrace();

        // Reached after a failed save or rejected inputs. A null filename is left out of the error
        // broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the status of the PlaylistManager in the internal store.
     *
     * @param status The new status
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field supplies the status extra of broadcasts. The persisted copy serves readStatus
        // calls from other components.
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    /**
     * Broadcasts an internal BROADCAST_PLAYLIST_SAVED message.
     *
     * @param filename the destination filename
     * @see #BROADCAST_PLAYLIST_SAVED
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts an ERROR message.
     *
     * @param filename the filename to which there was an error saving or loading a playlist
     * @param playlistID the ID of the playlist for which an expand or save operation failed
     * @see #BROADCAST_ERROR
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent intent = new Intent();
        intent.setAction(PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failure kinds apart by this status, so every caller sets the status
        // before broadcasting.
        intent.putExtra(PlaylistManager.EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);

        if (playlistID != null)
            intent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistID);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the status of the PlaylistManager in the shared preferences store.
     *
     * @param key The key used to identify the status
     * @param status The status to store
     */
    private void storeStatus(String key, PlaylistStatus status)
    {
        // Persist the status
        SharedPreferences sharedPrefs =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null)
            {
                sharedPrefsEditor.putString(key, status.name());
                // commit() writes synchronously. This runs on the worker thread for each status
                // change made in onHandleIntent.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Returns the currently loaded playlist, or null if no playlist is currently loaded.
     *
     * @return The currently loaded playlist, or null if none.
     */
    static Playlist getCurrentPlaylist()
    {
        return PlaylistManager.currentPlaylist;
    }

    /**
     * Returns true if the PlaylistManager is currently expanding a playlist.
     *
     * @param contextWrapper The tab, activity or service context
     * @return True if the PlaylistManager service is currently expanding a playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // Reads the persisted status, so it reflects the last status written even after the
        // service has stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the PlaylistManager is currently loading a playlist.
     *
     * @param contextWrapper The tab, activity or service context
     * @return True if the PlaylistManager service is currently loading a playlist
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the PlaylistManager is currently saving a playlist.
     *
     * @param contextWrapper The tab, activity or service context
     * @return True if the PlaylistManager service is currently saving a playlist
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as saving, since an expand may end with a save when
        // SAVE_AFTER_EXPANDING is set.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Called by the system when the service is first created. Do not call this method directly.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any intent is handled, so the broadcast manager is ready before
        // onHandleIntent uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called by the system when the service is destroyed. Do not call this method directly.
     */
    @Override
    public void onDestroy()
    {
        // Cancel any pending operations
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
        {
            // A save in progress is left to finish. Only a pending or running load is cancelled
            // when the service is destroyed.
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same PlaylistManager, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Load a playlist file from storage
                setStatus(PlaylistStatus.LOADING);

                // Get the necessary info from the intent
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms (one day) applies only when the extra is absent.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Load the playlist
                if (filename == null || "".equals(filename))
                {
                    // A missing or empty filename is reported as an error without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over the load result, even when a playlist was returned.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(
                                PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the loader reported failure.
                        playlistNotLoadedIntent.putExtra(PlaylistManager.EXTRA_STATUS,
                                status.name());
                        playlistNotLoadedIntent.putExtra(PlaylistManager.EXTRA_FILENAME,
                                filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent
                                    .setAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set this as the current playlist
                            PlaylistManager.currentPlaylist = playlist;
                            // The audio service is told only of a load that was not cancelled.
                            AudioService.onPlaylistLoaded(playlist);

                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // Receivers handling this broadcast already see the new playlist
                            // through getCurrentPlaylist.
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expand the current playlist in the background
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;

                // Get default playlist
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    // Get the data required to expand the current playlist
                    String currentPlaylistID = currentPlaylist.id;
                    // A missing resource-ID extra reads as 0, which names no resource.
                    // getStringArray then throws Resources.NotFoundException, so callers must
                    // supply all four IDs.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileToSave = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a filename that is not empty. A null filename
                    // passes this test, and savePlaylist then rejects it as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileToSave) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If cancelled, report it
                    if (cancelled)
                    {
                        // The cancel flag is checked once, before expanding. A cancel that arrives
                        // during the expand is seen only through the expander.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else
                    {
                        // Expand the current playlist
                        if (currentPlaylist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                playlistExpander =
                                        new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                                if (playlistExpander != null)
                                {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    Playlist.PlaylistExpander expander = playlistExpander;
                                    // The expanded playlist keeps the cache and metadata settings
                                    // of the playlist it expands.
                                    expander.metadataCacheEnabled = currentPlaylist.metadataCacheEnabled;
                                    expander.playlistCacheEnabled = currentPlaylist.playlistCacheEnabled;
                                    expander.inBuiltMetadataPolicy = currentPlaylist.inBuiltMetadataPolicy;
                                    expander.cached = currentPlaylist.cached;
                                    newPlaylist = expander
                                            .expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // This is checked after expanding, so a cancel sent while expand was running
                    // discards the result.
                    if ((playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    }
                    else
                    {
                        if (newPlaylist != null)
                        {
                            // Expanded playlist was created
                            setStatus(PlaylistStatus.EXPANDED);

                            // Pass the expanded playlist to the player service
                            AudioService.onPlaylistExpanded(newPlaylist);

                            if (newPlaylist != null)
                            {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(
                                        PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set this as the current playlist
                                PlaylistManager.currentPlaylist = newPlaylist;

                                playlistExpandedIntent
                                        .putExtra(PlaylistManager.EXTRA_PLAYLIST_ID,
                                                newPlaylist.id);
                                // The current playlist is replaced before the broadcast, so
                                // receivers read the expanded playlist.
                                broadcastManager.sendBroadcast(playlistExpandedIntent);
                            }

                            // Saving runs after the broadcast. Status moves from EXPANDED to
                            // SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                            {
                                // Save the expanded playlist
                                savePlaylist(newPlaylist, fileToSave);
                            }
                        }
                        else
                        {
                            // Something went wrong
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            // Reached when resources or the expander were unavailable, or when
                            // expand produced no playlist.
                            broadcastError(null, currentPlaylistID);
                        }
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand. The error carries no
                    // filename or playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                // Save the current playlist
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. A null playlist or a missing filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled by onStartCommand()
            }
        }
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link android.content.Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call this method directly.
     *
     * @param intent  The Intent supplied to {@link android.content.Context#startService}.
     * @param flags   Additional data about this start request. Currently either 0,
     *                {@link #START_FLAG_REDELIVERY}, or {@link #START_FLAG_RETRY}.
     * @param startId A unique integer representing this specific request to start.  Use with
     *                {@link #stopSelfResult(int)}.
     * @return The return value indicates what semantics the system should use for the service's
     * current started state.  It may be one of the constants associated with the
     * {@link #START_STICKY_COMPATIBILITY}, {@link #START_STICKY}, {@link #START_NOT_STICKY},
     * or {@link #START_REDELIVER_INTENT} constants. The value {@link #START_STICKY} is used
     * for services that are explicitly started and stopped as needed, while
     * {@link #START_NOT_STICKY} or {@link #START_REDELIVER_INTENT} are used for services that
     * should only remain running while processing any commands sent to them. See the linked
     * documentation for more detail on the semantics.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // Handle any action that must be serviced without delay (ie. asap)
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. A cancel
            // therefore takes effect while an earlier action is still running on the worker
            // thread.
            if (ACTION_CANCEL.equals(action))
            {
                // The field is volatile, so the worker thread sees the change at its next check.
                cancelled = true;

                // Cancel any pending operations
                if (playlistStore != null)
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();

                // Stop the service
                stopSelf();
            }
        }

        // The cancel intent is still queued, and onHandleIntent ignores it. stopSelf() above ends
        // the service and its worker thread, so actions queued behind the current one are not
        // handled.
        return super.onStartCommand(intent, flags, startId);
    }
}
