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
 * IntentService: intents are handled one at a time on a worker thread. Each status change is also
 * persisted to shared preferences, so the static readStatus and is* checks see it from other
 * components and later instances.
 */
public class PlaylistManager extends IntentService {

    /**
     * Current playlist of this manager.
     */
    private static Playlist currentPlaylist;


    /**
     * Loader used for loading and saving playlists.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel it while
     * onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set in onCreate; every broadcast from this service is local to the process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Set only by a CANCEL intent in onStartCommand and never reset in this instance.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last persisted status; onDestroy reads it to decide whether the loader
     * may be cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596259739_58106faf1f_PlaylistManager");
    }

    /**
     * Create a start service intent to load a playlist.
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent loadIntent = new Intent(
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.LOAD",
                null, context, PlaylistManager.class);
        loadIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", playlistFile);
        // A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
        // onHandleIntent defaults to one day (86400000 ms).
        loadIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return loadIntent;
    }

    /**
     * Load the playlist from the specified file.
     *
     * @return loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loaded = null;

        // Start loading the playlist
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before open, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {
                    // Example: now 1,000,000 and timestamp 400,000 give an age of 600,000 ms,
                    // which is within a one-day max age and loads. A negative age (timestamp ahead
                    // of now) counts as stale unless maxAge <= 0.
                    long loadAge = now - loader.timestamp;
                    if ((maxAge <= 0) || (loadAge >= 0 && loadAge <= maxAge)) {

                        loaded = loader.load(this);

                        // Successful load
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException notfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded;
    }

    /**
     * Read the current status from preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Mode 0 is MODE_PRIVATE; the file name must match the one in saveStatus.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * @return Starting point of prefix for all actions
     */
    public static String actionPrefix() {
        // Every action and broadcast string used by this service starts with this prefix.
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.";
    }


    /**
     * Update value of current playlist in this manager.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save the playlist to the specified file.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the write, so onDestroy leaves the loader running instead of
            // cancelling it.
            setStatus(PlaylistStatus.SAVING);

            // Start saving the playlist
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                // Success
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here skips the error path below.
                return;

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Something went wrong
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Also reached for invalid input, when filename may be null.
        broadcastError(filename, null /*playlistId*/);
    }

    /**
     * Every transition is persisted at once, so readers in other components see the latest step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        // Persist the latest status (works across invocation of PlaylistManager)
        saveStatus("STATUS", status);
    }

    /**
     * Notify that the playlist has been saved.
     */
    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }


    /**
     * Save the current status to preferences.
     * @param key  name of preferences entry.
     * @param value  status to be saved.
     */
    private void saveStatus(String key, PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences(
                "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager", 0);
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                // Stored as the enum name for readStatus; renaming a constant makes previously
                // stored values unreadable.
                edit.putString(key, value.name());

                // Blocking adequate since we are not on UI thread
                edit.commit();
            }
        }
    }

    /**
     * Notify that an error occurred.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at send time, so callers set the status before broadcasting.
        intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());

        // Null values are left out, so receivers must handle a missing filename or playlist id.
        if (filename != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Getter for this class's static copy of current playlist.
     *
     * @return current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Check status to determine if still busy expanding.
     * @param context context from which to check status
     * @return true if expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check status to determine if still busy loading or
     * expanding.
     * @param context context from which to check status
     * @return true if loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check status to determine if still busy saving or
     * expanding.
     * @param context context from which to check status
     * @return true if saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

   /**
    * The loader is marked cancelled through its state field, while the expander is cancelled
    * regardless of status.
    */
   @Override
    public void onDestroy() {

        // Abort loading unless saving
        if (status == PlaylistStatus.SAVING) {
            // Saving will not be aborted
        } else {
            if (loader != null && (loader.isStarted() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. CANCEL also arrives here after onStartCommand has acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename =  intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
                // Defaults to one day when the extra is absent; createLoadIntent passes 0.
                final long maxAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // No filename -> report error and return
                    broadcastError(filename, null /*playlistId*/);
                } else {
                    Playlist loaded = loadPlaylist(filename, maxAge);
                    // Checked after the load because a CANCEL can arrive on the main thread while
                    // loadPlaylist runs.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null /*playlistId*/);
                    } else {
                        if (loaded == null) {
                            // Playlist not loaded
                            Intent intent2 = new Intent();
                            intent2.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                            // if the loader reported an error.
                            intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                            broadcaster.sendBroadcast(intent2);
                        } else {
                            // Notify that a playlist has been loaded
                            if (loaded != null) {
                                Intent intent2 = new Intent();
                                intent2.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);

                                // Make it the new current playlist
                                PlaylistManager.currentPlaylist = loaded;
                                AudioService.notifyPlaylistLoaded(loaded);

                                intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
                                intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                                broadcaster.sendBroadcast(intent2);
                            }
                       }
                    }

                 }

            } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot keeps a concurrent setCurrentPlaylist from changing what is
                // expanded.
                Playlist currentSelected = PlaylistManager.currentPlaylist;

                if (currentSelected == null) {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = currentSelected.id;
                Playlist expanded = null;

                // Load arrays to construct PlaylistItems
                int trackFilesResId = intent.getIntExtra(
                        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
                int trackTitlesResId = intent.getIntExtra(
                        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
                int trackDescriptionsResId = intent.getIntExtra(
                        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra(
                        "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

                // Save afterwards only if the filename is not empty and the 'save' flag is set
                boolean save = !"".equals(filename) &&
                        intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                        false);

                // This flag is checked only before expansion starts; a cancel during expansion
                // shows up through expander.isCancelled below.
                if (cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null /* filename not included for expanding */,
                            currentSelected.id);
                    return;
                } else {
                    if (currentSelected != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Get PlaylistExpander to do the work
                            expander = new Playlist.PlaylistExpander(currentSelected.id,
                                    currentSelected.name);
                            if (expander != null) {
                                String[] trackFiles = resources.getStringArray(trackFilesResId);
                                String[] trackTitles = resources.getStringArray(trackTitlesResId);
                                String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander is built from id and name only, so the remaining
                                // metadata is copied over here.
                                expander.title = currentSelected.title;
                                expander.description = currentSelected.description;
                                expander.subtitle = currentSelected.subtitle;
                                expander.imageUrl = currentSelected.imageUrl;
                                expanded = expander.addTracks(trackFiles, trackTitles, trackDescriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                }

                // Expanding was cancelled
                if (expander != null && expander.isCancelled()) {

                    // Also catches a cancel that arrived while tracks were being added or built.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null /* filename not included for expanding*/, playlistId);

                } else if (expanded != null) {

                    // Success
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify AudioService of the expanded playlist
                    AudioService.notifyPlaylistExpanded(expanded);

                    // Notify that a playlist has been expanded
                    if (expanded != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);

                        // Make it the new current playlist
                        PlaylistManager.currentPlaylist = expanded;

                        // currentPlaylist is already replaced when this broadcast goes out.
                        intent2.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcaster.sendBroadcast(intent2);
                    }

                    // Save playlist if specified
                    if (save) {
                        // Runs within the same intent, so the status moves EXPANDED, then SAVING,
                        // then SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                } else {

                    // Something went wrong
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null /* filename not included for expanding */, playlistId);
                }

            } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // May be null, in which case savePlaylist reports ERROR_SAVING.
                Playlist current = PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

                savePlaylist(current, filename);

            } else if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do, cancelling is handled in onStartCommand

            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while a long
     * LOAD or EXPAND is still running on the worker.
     */
    @Override
    public int onStartCommand(Intent startIntent, int startFlags, int startId) {

        if (startIntent != null) {
            final String action = startIntent.getAction();
            if ("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_58106faf1f.PlaylistManager.action.CANCEL".equals(action)) {
                // Process directly instead of waiting for onHandleIntent to
                // finish current activity
                this.cancelled = true;

                // Cancel loading if active
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // Cancel expanding if active
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }
        // The super call queues the intent, so CANCEL also reaches onHandleIntent.
        return super.onStartCommand(startIntent, startFlags, startId);

    }

}
