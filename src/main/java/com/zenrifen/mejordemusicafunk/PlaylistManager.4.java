package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p/>
 * This {@link IntentService} loads, expands and saves playlists and sends local broadcast Intents to inform
 * listeners about the result.
 * <p/>
 * To do so, this Service is started with an Intent.
 * <p/>
 * The Service understands the following Intent action(s) as indication on what would need to be done:
 * <ul>
 *     <li>ACTION_LOAD: Load a playlist from a file.</li>
 *     <li>ACTION_EXPAND: Expand the current "skeleton" playlist to a "full" playlist.</li>
 *     <li>ACTION_SAVE: Store the current playlist to a file.</li>
 * </ul>
 * <p/>
 * Intent extras:
 * <ul>
 *     <li>ACTION_LOAD:
 *          <ul>
 *             <li>EXTRA_FILENAME: The playlist file to be loaded.</li>
 *             <li>EXTRA_MAX_AGE_MILLISECS: The playlist will be loaded if its age does not exceed this number of milliseconds.</li>
 *          </ul>
 *     </li>
 *     <li>ACTION_EXPAND:
 *          <ul>
 *             <li>EXTRA_FILES_RES_ID: Identifier of a string array resource defining the files to create the playlist items from.</li>
 *             <li>EXTRA_TITLES_RES_ID: Identifier of a string array resource defining the titles to create the playlist items from.</li>
 *             <li>EXTRA_DESCRIPTIONS_RES_ID: Identifier of a string array resource defining the descriptions to create the playlist items from.</li>
 *             <li>EXTRA_TRACK_TYPES_RES_ID: Identifier of a string array resource defining the track types to create the playlist items from.</li>
 *             <li>EXTRA_FILENAME (optional): Filename to save to.</li>
 *             <li>EXTRA_SAVE_AFTER_EXPANDING (optional): The playlist will be saved if this flag is set to TRUE.</li>
 *          </ul>
 *     </li>
 *     <li>ACTION_SAVE:
 *          <ul>
 *             <li>EXTRA_FILENAME: Filename to save to.</li>
 *          </ul>
 *     </li>
 * </ul>
 *
 */
public class PlaylistManager extends IntentService {

    /**
     * Thread name passed to IntentService in the constructor; it is not used as an Intent action
     * or a preference key.
     */
    private static final String PLAYLIST_MNGR = "Audioplayer_1596259738_5c8b5144ff_PlaylistManager";

    /**
     * Shared preferences storing this service's persistent data
     */
    private static final String PREF_PLAYLIST_MANAGER = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5c8b5144ff.PlaylistManager";

    /**
     * Only playlists not older than the duration passed with this extra (in milliseconds) will be loaded.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Playlist expand extra.
     */
    private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Playlist expand extra.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Playlist expand extra.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Playlist expand extra.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Playlist expand extra.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Playlist file extra.
     */
    static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    /**
     * Playlist manager extra.
     */
    static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    /**
     * Playlist manager extra.
     */
    static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Action triggering a playlist load.
     */
    static final String ACTION_LOAD = getPrefix() + "action.LOAD";

    /**
     * Action triggering a playlist expansion.
     */
    static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

    /**
     * Action triggering a playlist save.
     */
    static final String ACTION_SAVE = getPrefix() + "action.SAVE";

    /**
     * Action triggering an expand or load operation to be cancelled.
     */
    static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    /**
     * Action passed to intent receivers telling them that a playlist has been loaded.
     */
    static final String PLAYLIST_MNGR_BROADCAST_PLAYLIST_LOADED = PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Action passed to intent receivers telling them that a playlist could not be loaded.
     */
    static final String PLAYLIST_MNGR_BROADCAST_PLAYLIST_NOT_LOADED = PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Action passed to intent receivers telling them that a playlist has been saved.
     */
    static final String PLAYLIST_MNGR_BROADCAST_PLAYLIST_SAVED = PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Action passed to intent receivers telling them that a playlist has been expanded.
     */
    static final String PLAYLIST_MNGR_BROADCAST_PLAYLIST_EXPANDED = PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Action passed to intent receivers telling them that an error occurred
     * regarding a playlist load, save or expand operation.
     */
    static final String PLAYLIST_MNGR_BROADCAST_ERROR = PlaylistManager.getPrefix() + "broadcast.ERROR";


    /**
     * Current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Playlist loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Playlist expander.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Cancelled flag.
     */
    private volatile boolean cancelled;

    /**
     * The broadcaster used to inform interested listeners
     * about successful/unsuccessful load, save and expand operations.
     */
    private LocalBroadcastManager broadcaster;


    /**
     * Constructor.
     */
    @SuppressWarnings("unused")
    public PlaylistManager() {
        // IntentService needs a name for its worker thread, and the platform creates the service
        // through this public no-argument constructor.
        super(PLAYLIST_MNGR);
    }

    /**
     * Generates a playlist load intent.
     *
     * @param context Context to be passed to the intent for service instantiation.
     * @param uri     Fully qualified URI of playlist file to load.
     * @return Load intent.
     */
    static Intent createLoadIntent(Context context, String uri) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, uri);
        // A max age of 0 turns off the age check in loadPlaylist, so any saved playlist is
        // accepted. The one-day default in onHandleIntent applies only when this extra is absent.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Loads a simple playlist from the given URI.
     *
     * @param uri              URI to load the playlist from.
     * @param maxAgeMillisecs  Maximum age in milliseconds the playlist may have.
     * @return Playlist object or null of the playlist was loaded unsuccessfully.
     */
    private Playlist loadPlaylist(String uri, long maxAgeMillisecs) {
        Playlist result = null;

        // Kept in a field rather than a local so onStartCommand and onDestroy can cancel it from
        // the main thread while the worker thread is loading.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not add to
                // the playlist's age.
                long lCurrentTime = System.currentTimeMillis();
                loader.load(this, uri);
                // If the loader reports cancelled or failed without throwing, result stays null
                // and the status is left as the caller set it (LOADING).
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long lPlaylistAge = lCurrentTime - loader.timestamp;
                    // A playlist timestamp in the future (negative age) is also treated as stale.
                    // Example: with a max age of 86,400,000 ms (one day), a playlist saved 25
                    // hours ago has an age of 90,000,000 ms, so it becomes STALE and null is
                    // returned.
                    if ((maxAgeMillisecs > 0) && ((lPlaylistAge < 0) || (lPlaylistAge > maxAgeMillisecs))) {
                        // Too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Retrieves the status of the playlist "manager".
     *
     * @param contextWrapper Context to use for "persistence" handling.
     * @return Status.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Get last status of playlist manager
        String enumName;
        // The status is read from shared preferences rather than from the instance field, so
        // static callers can query it without a service instance.
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PlaylistManager.PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            enumName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant, so renaming a constant breaks statuses saved under the old name.
            result = PlaylistStatus.valueOf(enumName);
        }
        return result;
    }

    /**
     * Gets the prefix used for Intent actions.
     *
     * @return Prefix string.
     */
    public static String getPrefix() {
        // All action and broadcast strings are built from this prefix, so senders and receivers
        // only match while every one of them uses it. The method returns a literal, so calling it
        // from static field initializers is safe.
        return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5c8b5144ff.PlaylistManager.";
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist Playlist to set.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the current playlist outlives a single service instance within
        // the process.
        PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Stores the current playlist to the given URI.
     *
     * @param playlist Playlist to be saved.
     * @param uri      URI to save playlist to.
     */
    private void savePlaylist(Playlist playlist, String uri) {
        // A null playlist, or a null or empty uri, falls through to ERROR_SAVING and an error
        // broadcast.
        if ((playlist != null) && (uri != null) && (!"".equals(uri))) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so after a save onDestroy and cancellation act on
            // this saver and not on any earlier load.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, uri);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(uri);
                // Returning here skips the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Error
        setStatus(PlaylistStatus.ERROR_SAVING);
        // uri may be null here; broadcastError then leaves out the filename extra.
        broadcastError(uri, null);
    }

    /**
     * Sets current status.
     *
     * @param pStatus Status.
     */
    private void setStatus(PlaylistStatus pStatus) {
        // The field is used by this instance; the copy in preferences is what readStatus and the
        // static is* queries see.
        status = pStatus;

        // Also set in shared preferences
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts playlist saved Intents.
     *
     * @param filename URI the playlist has been saved to.
     */
    private void broadcastSaved(String filename) {
        // Inform interested parties about playlist having been saved
        Intent actionIntent = new Intent();
        actionIntent.setAction(PlaylistManager.PLAYLIST_MNGR_BROADCAST_PLAYLIST_SAVED);
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        actionIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);

        // broadcaster is only set in onCreate, so broadcasts must not be sent before the service
        // is created.
        broadcaster.sendBroadcast(actionIntent);
    }

    /**
     * Saves the given status to persistent data.
     *
     * @param key   Key.
     * @param value Value.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PlaylistManager.PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor settings = preferences.edit();
            if (settings != null) {
                settings.putString(key, value.name());
                // commit writes synchronously, so the new status is persisted before setStatus
                // returns and before any broadcast that follows it.
                settings.commit();
            }
        }
    }

    /**
     * Broadcasts error Intents in case of an unsuccessful load, save or expand operation.
     *
     * @param filename Filename involved in error of null for none.
     * @param playlistId Play list ID involved in error of null for none.
     */
    private void broadcastError(String filename, String playlistId) {
        // Inform interested parties about the failed operation
        Intent actionIntent = new Intent();
        actionIntent.setAction(PLAYLIST_MNGR_BROADCAST_ERROR);
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Callers set the failure status before calling, so receivers can tell which operation
        // failed and why.
        actionIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            actionIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            actionIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(actionIntent);
    }

    /**
     * Gets the current playlist.
     *
     * @return Current play list.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks whether a playlist is being expanded.
     *
     * @param contextWrapper Context wrapper to use for status query.
     * @return True if current status is EXPANDING; false, otherwise.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Because the persisted value is read, this reports the last status written, even when no
        // service instance is running.
        return (PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether the playlist manager is currently either loading or expanding a playlist.
     *
     * @param contextWrapper Context wrapper to use for status query.
     * @return True if current status is either LOADING or EXPANDING; false, otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistManager.readStatus(contextWrapper);
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Checks whether the playlist manager is currently either saving or expanding a playlist.
     *
     * @param contextWrapper Context wrapper to use for status query.
     * @return True if current status is either SAVING or EXPANDING; false, otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistManager.readStatus(contextWrapper);
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled; only loads, or loaders not in the SAVING
        // status, are stopped.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isLoading() || loader.isSaving())) {
                // Stop loading if load is in progress
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        // super.onDestroy is called last, after the loader and expander have been told to stop.
        super.onDestroy();
    }

    @SuppressWarnings("LoopStatementThatDoesntLoop")
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // This runs on the IntentService worker thread, handling one queued Intent at a time.
        if (workIntent != null) {
            // Gets data from the incoming Intent
            String action = workIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // The status is set before the work starts, so isLoadingOrExpanding reports true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);

                // Load play list from file specified
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename == null) || ("".equals(filename))) {
                    // No filename available
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of three cancel signals counts. cancelled is never reset, so once set,
                    // every later intent handled by this instance is reported as cancelled.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        // Not cancelled
                        if (newPlaylist != null) {
                            // Return intent extras only if new playlist has been loaded too
                            if (newPlaylist != null) {
                                // Success: the newly loaded playlist becomes the new current one
                                Intent actionIntent = new Intent();
                                actionIntent.setAction(PlaylistManager.PLAYLIST_MNGR_BROADCAST_PLAYLIST_LOADED);
                                actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist see the new playlist.
                                PlaylistManager.currentPlaylist = newPlaylist;
                                AudioService.onPlaylistLoaded(newPlaylist);
                                actionIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
                                actionIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcaster.sendBroadcast(actionIntent);
                            }
                        } else {
                            // Inform interested parties about playlist not having been loaded
                            Intent actionIntent = new Intent();
                            actionIntent.setAction(PlaylistManager.PLAYLIST_MNGR_BROADCAST_PLAYLIST_NOT_LOADED);
                            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still
                            // LOADING when the loader failed without throwing.
                            actionIntent.putExtra(PlaylistManager.EXTRA_STATUS, status.name());
                            actionIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(actionIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Check whether there is a current playlist to expand
                Playlist newPlaylist = null;

                // Initialize expander with data from existing "skeleton"/"template" playlist
                Playlist currentPlaylist = PlaylistManager.currentPlaylist;
                int resId;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int filesResId = 0;
                int trackTypesResId = 0;
                String filename;
                boolean saveAfterExpanding = false;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // There is no skeleton to expand, so the error carries neither a filename nor
                    // a playlist id.
                    broadcastError(null, null);
                } else {
                    // Get intent extras passed
                    resId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // All four array ids are expected. A missing extra leaves 0, which is still
                    // passed to getStringArray below.
                    if (resId != 0) {
                        filesResId = resId;
                    }
                    resId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    if (resId != 0) {
                        titlesResId = resId;
                    }
                    resId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    if (resId != 0) {
                        descriptionsResId = resId;
                    }
                    resId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    if (resId != 0) {
                        trackTypesResId = resId;
                    }
                    filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this test; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        // A filename has been supplied
                        saveAfterExpanding = workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before any work began is reported without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        // Get resources
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // items are being added.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                // Read file, title, and description arrays from string resources
                                String[] oFiles = resources.getStringArray(filesResId);
                                String[] oTitles = resources.getStringArray(titlesResId);
                                String[] oDescriptions = resources.getStringArray(descriptionsResId);
                                String[] oTrackTypes = resources.getStringArray(trackTypesResId);

                                // Expand data from current playlist
                                expander.creator = currentPlaylist.creator;
                                expander.info = currentPlaylist.info;
                                expander.annotation = currentPlaylist.annotation;
                                expander.image = currentPlaylist.image;

                                // Now build complete play list
                                newPlaylist = expander.addItems(oFiles, oTitles, oDescriptions, oTrackTypes).build();
                            }
                        }
                    }

                    // A cancel takes priority over a playlist that was already built.
                    if ((expander != null) && expander.isCancelled()) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the audio service about the expanded playlist
                        AudioService.onPlaylistExpanded(newPlaylist);

                        // Return intent extras only if new playlist has been loaded too
                        if (newPlaylist != null) {
                            // Success: Inform interested parties about active playlist having been changed
                            Intent actionIntent = new Intent();
                            actionIntent.setAction(PlaylistManager.PLAYLIST_MNGR_BROADCAST_PLAYLIST_EXPANDED);
                            actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            PlaylistManager.currentPlaylist = newPlaylist;
                            actionIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcaster.sendBroadcast(actionIntent);
                        }

                        // Saving happens after the EXPANDED broadcast, and its outcome is
                        // broadcast separately as SAVED or ERROR.
                        if (saveAfterExpanding) {
                            // Save playlist
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Save play list to file specified
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // If there is no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * onStartCommand runs on the main thread before the Intent is queued, so a cancel can reach a
     * load or expand that is already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel operation?
            if (ACTION_CANCEL.equals(action)) {
                // Yes
                cancelled = true;

                // Cancel
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf with no start id stops the service even if intents are still queued;
                // onDestroy then cancels what remains.
                stopSelf();
            }
        }
        // The cancel Intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
