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
 * Loads, expands and saves the shared playlist. IntentService runs each queued intent in turn on
 * one worker thread, while onStartCommand and onDestroy run on the main thread, so fields read on
 * both sides are volatile.
 */
public class Audioplayer_1596259738_74596a779b_PlaylistManager extends IntentService {

    /*******************/
    /* State Variables */
    /*******************/

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;		// The status of the current playlist (loading, expanding, saving, etc.)
    /**
     * Set only in onStartCommand and never cleared here, so once a cancel arrives, every later
     * load or expand this instance handles reports itself cancelled.
     */
    private volatile boolean cancelled;								// True if playlist manager processing is being cancelled

    /**
     * Static so the playlist outlives this service instance; load and expand replace it, and save
     * writes whatever it holds.
     */
    static private Playlist currentPlaylist;						// The current loaded playlist (or null if none loaded)

    /**
     * Replaced on every load and save; the main thread reads it to cancel a running load.
     */
    private volatile Playlist.PlaylistLoader loader;				// The playlist loader (used for loading and saving)
    private volatile Playlist.PlaylistExpander expander;			// The playlist expander (used for expanding)

    private LocalBroadcastManager broadcastManager;					// Our LocalBroadcastManager (for sending broadcast intents to other components)

    /******************/
    /* Action Strings */
    /******************/

    private final static String ACTION_LOAD   = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.action.LOAD";			// Action: Load a playlist from a file
    private final static String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.action.EXPAND";	// Action: Expand the current playlist
    private final static String ACTION_SAVE   = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.action.SAVE";		// Action: Save the current playlist
    private final static String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.action.CANCEL";	// Action: Cancel the current playlist

    /***************************/
    /* Broadcast Action Strings */
    /***************************/

    private final static String BROADCAST_ERROR            = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.broadcast.ERROR";				// Broadcast Action: General error occurred
    private final static String BROADCAST_PLAYLIST_SAVED  = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.broadcast.PLAYLIST_SAVED";		// Broadcast Action: Playlist has been saved
    private final static String BROADCAST_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.broadcast.PLAYLIST_LOADED";		// Broadcast Action: Playlist has been loaded
    private final static String BROADCAST_PLAYLIST_EXPANDED    = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	// Broadcast Action: Playlist has been expanded
    private final static String BROADCAST_PLAYLIST_NOT_LOADED  = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";	// Broadcast Action: Something went wrong loading the playlist

    /********************/
    /* Extra Data Items */
    /********************/

    private final static String EXTRA_FILENAME         = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";				// Extra Data: The name of the file to load the playlist from or save playlist to
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";	// Extra Data: Maximum age of file in milliseconds (or 0 to load regardless of age)
    private final static String EXTRA_PLAYLIST_ID      = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";			// Extra Data: ID of playlist
    private final static String EXTRA_STATUS           = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";				// Extra Data: Status for the current playlist
    private final static String EXTRA_FILES_RES_ID     = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";			// Extra Data: Resource ID of array of file paths to load into the playlist
    private final static String EXTRA_TITLES_RES_ID    = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";			// Extra Data: Resource ID of array of titles of file paths to load into the playlist
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	// Extra Data: Resource ID of array of descriptions to describe the files that compose the playlist
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";		// Extra Data: Resource ID of array of track type indicators that compose the playlist
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";// Extra Data: Should the playlist be saved after expanding (if so it will use the file named in EXTRA_FILENAME, if present)?

    /**************************/
    /* Action-Related Statics */
    /**************************/

    private static final String PLAYLISTMANAGER_ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager.";
    private static final String PLAYLISTMANAGER_SHARED_PREFS  = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_74596a779b.PlaylistManager";
    private static final String PLAYLISTMANAGER_SHARED_PREF_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. Applies only when a load intent lacks
     * EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long   PLAYLISTMANAGER_DEFAULT_MAX_AGE_MILLISECS = (24 * 60 * 60 * 1000);  // 24 hours (24 hours * 60 min/hour * 60 sec/min * 1000 msec/sec)

    public static String getActionPrefix()      { return PLAYLISTMANAGER_ACTION_PREFIX; }

    /*****************************/
    /* Getter/Setter Convenience */
    /*****************************/

    // get variables (including those saved in our shared preferences)
    static Playlist		getCurrentPlaylist()	{ return currentPlaylist; }
    /**
     * Reads the status from shared preferences, not the member field, so components holding no
     * service instance can query it. A missing key gives UNKNOWN; a stored name that isn't a
     * PlaylistStatus makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus 	getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = wrapper.getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFS, MODE_PRIVATE);
        if ((pref != null) && pref.contains(PLAYLISTMANAGER_SHARED_PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PLAYLISTMANAGER_SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    static boolean		isExpanding(ContextWrapper wrapper) 		{ return (getStatus(wrapper) == PlaylistStatus.EXPANDING); }
    /**
     * EXPANDING counts toward both this check and isSavingOrExpanding.
     */
    static boolean		isLoadingOrExpanding(ContextWrapper wrapper)	{ PlaylistStatus status = getStatus(wrapper); return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); }
    static boolean		isSavingOrExpanding(ContextWrapper wrapper)	{ PlaylistStatus status = getStatus(wrapper); return ((status == PlaylistStatus.SAVING)  || (status == PlaylistStatus.EXPANDING)); }

    // update variables (including those in our shared preferences)
    static void		setCurrentPlaylist(Playlist playlist)	{ currentPlaylist = playlist; }

    /**************************/
    /* Action-Related Helpers */
    /**************************/

    // Load the specified playlist to create the current playlist (in onHandleIntent as separate thread)
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_74596a779b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so this load accepts a file of
        // any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Set the current status of the PlaylistManager (storing it both in a member variable and in our shared preferences so it can be
    // queried by anyone, including those who can create an IntentService, but not an IntentService itself)
    private void setStatus(PlaylistStatus status) {
        // The field is set first because sendErrorBroadcast and sendNotLoadedBroadcast read
        // this.status right after a call to this method.
        this.status = status;
        saveStatus(Audioplayer_1596259738_74596a779b_PlaylistManager.PLAYLISTMANAGER_SHARED_PREF_STATUS, status);
    }

    // Save the playlist to a file
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, null filename or empty filename skips the save and reports
        // ERROR_SAVING.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Creating a PlaylistLoader with the specified playlist lets us save it to a file
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (null == this.loader) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(filename);
                // Returning here keeps a successful save from falling through to the error path.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached both on invalid arguments and when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(filename, null);
    }

    // Save a shared preference primitive in our shared prefs area
    private void saveStatus(String key, PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE, the same file getStatus reads.
        SharedPreferences preferences = getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFS, 0);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called after setStatus returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    // Send a broadcast to let folks know an error (checked or unchecked) has occurred
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which stage failed, e.g. ERROR_LOADING vs
        // CANCELLED_EXPANDING.
        errorBroadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (null != filename) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(errorBroadcast);
    }

    // Send a broadcast to let folks know a playlist has been expanded
    private void sendExpandedBroadcast(Playlist playlist) {
        if (null != playlist) {
            Intent playlistExpandedBroadcast = new Intent();
            playlistExpandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Side effect: the expanded playlist becomes the current one, so a later save intent
            // writes it.
            currentPlaylist = playlist;
            playlistExpandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(playlistExpandedBroadcast);
        }
    }

    // Send a broadcast to let folks know a playlist has been loaded
    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (null != playlist) {
            Intent playlistLoadedBroadcast = new Intent();
            playlistLoadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Side effect: the loaded playlist becomes the current one.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            playlistLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
            playlistLoadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(playlistLoadedBroadcast);
        }
    }

    // Send a broadcast to let folks know a playlist has been saved
    private void sendSavedBroadcast(String filename) {
        Intent playlistSavedBroadcast = new Intent();
        playlistSavedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedBroadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(playlistSavedBroadcast);
    }

    // Send a broadcast to let folks know a playlist could not be loaded
    private void sendNotLoadedBroadcast(String filename) {
        Intent playlistNotLoadedBroadcast = new Intent();
        playlistNotLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        playlistNotLoadedBroadcast.putExtra(EXTRA_STATUS, this.status.name());
        playlistNotLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(playlistNotLoadedBroadcast);
    }

    /**
     * Load a playlist into memory (returns null if the file on disk is too old, cannot be found or cannot be read).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Create a PlaylistLoader to read the playlist from disk
        this.loader = new Playlist.PlaylistLoader();
        if (null != this.loader) {
            try {
                // Age is measured from the start of the load, before the file is opened.
                long fromTimeMilliseconds = System.currentTimeMillis();
                this.loader.load(this, filename);
                // If open was cancelled or failed, null is returned and the status stays LOADING;
                // onHandleIntent then reports cancellation or not-loaded.
                if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
                    long playlistAge = fromTimeMilliseconds - this.loader.savedAt;
                    // Example: max age 86,400,000 and file saved 25 hours ago gives an age of
                    // 90,000,000, so the file is STALE and null is returned. A negative age (saved
                    // time in the future) is also stale. A max age of 0 or less disables the
                    // check.
                    if ((maxAgeMilliseconds > 0L) && ((playlistAge < 0) || (playlistAge > maxAgeMilliseconds))) {
                        // Playlist is too old ...
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    } else {
                        playlist = this.loader.getPlaylist(this);
                        // Got a freshly-loaded playlist
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the general one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /*************************/
    /* Service Overrides ... */
    /*************************/

    // Constructor
    public Audioplayer_1596259738_74596a779b_PlaylistManager() {
        super("Audioplayer_1596259738_74596a779b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get our broadcast manager for local broadcasts
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Perform any final cleanup before the service is destroyed
    @Override
    public void onDestroy() {
        // Since we've been destroyed, we want to cancel whatever action we're processing ...
        if ((this.status != PlaylistStatus.SAVING) && (null != this.loader) && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((null != this.expander) && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    // OnHandleIntent is the guts of the thread created when someone calls StartService on this intent
    @SuppressWarnings("null")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no age extra the 24-hour default applies; createLoadIntent always supplies
                // 0.
                final long   maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLISTMANAGER_DEFAULT_MAX_AGE_MILLISECS);
                if ((null == filename) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist newPlaylist = this.loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns, so a cancel that arrives
                    // mid-load wins over any playlist read.
                    if (this.cancelled || ((null != this.loader) && (this.loader.isCancelled())) || ((null != this.expander) && (this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (null != newPlaylist) {
                        this.sendLoadedBroadcast(filename, newPlaylist);
                    } else {
                        this.sendNotLoadedBroadcast(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local snapshot of the static field, so this run uses one playlist even if the
                // field is replaced meanwhile.
                final Playlist currentPlaylist = Audioplayer_1596259738_74596a779b_PlaylistManager.currentPlaylist;
                if (null == currentPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                } else {
                    final String currentPlaylistId = currentPlaylist.id;
                    Playlist newPlaylist = null;
                    // A missing extra reads as 0, so callers must supply all four array IDs.
                    final int    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save. A null filename keeps the flag, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // Only a cancel received before expansion starts is caught here; one received
                    // during expansion is caught by the expander check below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                        return;
                    } else {
                        final Resources resources = this.getResources();
                        if (null != resources) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (null != this.expander) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.author = currentPlaylist.author;
                                this.expander.category = currentPlaylist.category;
                                this.expander.description = currentPlaylist.description;
                                this.expander.imageUrl = currentPlaylist.imageUrl;
                                newPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander is reported as cancelled even if build returned a
                    // playlist.
                    if ((null != this.expander) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    } else if (null != newPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        // The status is EXPANDED before this broadcast; an optional save then
                        // moves it to SAVING and SAVED or ERROR_SAVING.
                        sendExpandedBroadcast(newPlaylist);
                        if (saveAfterExpanding) {
                            this.savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. With no current playlist it ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach a load or
     * expansion already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check to see if this startCommand is intended to cancel a running (or pending) IntentService ...
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // If so, set cancelled to true, and then stop the service from running.
            // The service will continue to run any pending intents it has, so we set a member variable
            // here so the pending intents can check the value and cancel processing if need be.
            this.cancelled = true;
            // We also want to stop any playlist loading or expansion processing that may be occurring
            if (null != this.loader) {
                // The loader is cancelled by setting its state directly; the expander has a cancel
                // method.
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != this.expander) {
                this.expander.cancel();
            }
            // Then request stopping the service
            this.stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
