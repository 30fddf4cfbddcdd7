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
 * An {@link IntentService} subclass for handling asynchronous
 * playlist management tasks (load, save, expand) in a background thread.
 */
public class PlaylistManager extends IntentService {

    /** Prefix of the action names, also used as the name of the preferences file. */
    private static final String PACKAGE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f509db0f32.PlaylistManager";

    /** An action name for this service. */
    public static final String ACTION_LOAD = PACKAGE + ".action.LOAD";

    /** An action name for this service. */
    public static final String ACTION_SAVE = PACKAGE + ".action.SAVE";

    /** An action name for this service. */
    public static final String ACTION_EXPAND = PACKAGE + ".action.EXPAND";

    /** An action name for this service. */
    public static final String ACTION_CANCEL = PACKAGE + ".action.CANCEL";

    /** Action for intents to broadcast when this service has finished loading a playlist. */
    public static final String ACTION_PLAYLIST_LOADED = PACKAGE + ".broadcast.PLAYLIST_LOADED";
    
    /** Action for intents to broadcast when this service has failed to load a playlist. */
    public static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";

    /** Action for intents to broadcast when this service has finished expanding a playlist. */
    public static final String ACTION_PLAYLIST_EXPANDED = PACKAGE + ".broadcast.PLAYLIST_EXPANDED";

    /** Action for intents to broadcast when this service has finished saving a playlist. */
    public static final String ACTION_PLAYLIST_SAVED = PACKAGE + ".broadcast.PLAYLIST_SAVED";

    /** Action for intents to broadcast when this service encounters an error. */
    public static final String ACTION_ERROR = PACKAGE + ".broadcast.ERROR";

    /** Extra that contains the name of the file to load or save. */
    public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

    /** Extra that contains the playlist ID. */
    public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

    /** Extra that contains the maximum age in milliseconds of a stored playlist to be loaded. */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Extra that contains the ID of the string array to be used as files. */
    public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

    /** Extra that contains the ID of the string array to be used as titles. */
    public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

    /** Extra that contains the ID of the string array to be used as track descriptions. */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** Extra that contains the ID of the string array to be used as track types. */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Extra that contains a boolean value telling whether to save the playlist after expanding it. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Extra that contains a string value representing the status of this loader. */
    public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

    /** The currently loaded playlist. */
    private static Playlist currentPlaylist;

    /** The handler for loading and saving the current playlist. */
    private volatile Playlist.PlaylistLoader fileHandler;
    
    /** The expander. */
    private volatile Playlist.PlaylistExpander expander;

    /** Status of this service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Flag for termination. */
    private volatile boolean cancelled;

    /** A broadcast manager for when this service is finished with a playlist. */
    private LocalBroadcastManager broadcastManager;

    /**
     * Build an intent for loading the given file and return it. The age of the stored
     * playlist is not checked.
     * 
     * @param context The application context.
     * @param filename The name of the file to load.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
	// Max age 0 disables the age check in loadPlaylist. Without this extra, onHandleIntent falls
	// back to one day.
	Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class);
	intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
	intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
	return intent;
    }

    /**
     * Load a playlist from a file and return it. If the stored playlist is older than
     * allowed, set the status to STALE and return null.
     * 
     * @param filename The name of the file to load.
     * @param maxAgeMilliSecs The maximum age in milliseconds, 0 or less for no check.
     * @return The loaded playlist or null if it is stale or could not be loaded.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
	Playlist playlist = null;
	fileHandler = new Playlist.PlaylistLoader();
	if (fileHandler != null) {
	    try {
		// The time is taken before loading, so the age is measured against the moment the read
		// started.
		long t = System.currentTimeMillis();
		fileHandler.load(this, filename);
		// The playlist is read only if the loader is neither finished nor failed after load.
		// Otherwise null is returned and the status stays as the caller left it.
		if (!fileHandler.isFinished() && !fileHandler.isFailed()) {
		    // Age of the stored playlist, in milliseconds
		    long playTimeMillis = (t - fileHandler.lastModified);
		    // A negative age, where the file time is later than t, also counts as stale. For
		    // example, with a limit of one day (86,400,000 ms), a file written 25 hours earlier is
		    // 90,000,000 ms old and is rejected.
		    if (maxAgeMilliSecs > 0 && (playTimeMillis < 0 || playTimeMillis > maxAgeMilliSecs)) {
			setStatus(PlaylistStatus.STALE);
			return playlist;
		    }
		    playlist = fileHandler.readPlaylist(this);
		    setStatus(PlaylistStatus.FRESH);
		}
	    } catch (FileNotFoundException e) {
		// A missing file gets its own status, NOT_FOUND. Any other I/O error becomes
		// ERROR_LOADING, and null is returned in both cases.
		setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}
	return playlist;
    }

    /**
     * Read and return the status from the shared preferences.
     *
     * @param context A context wrapper
     * @return The status, or UNKNOWN if not found.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// The status lives in a preferences file, so static helpers can read it from any context
	// without an instance of this service.
	SharedPreferences prefs = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
	if (prefs != null) {
	    // The key must match the one setStatus writes. A stored name that is not a PlaylistStatus
	    // constant makes valueOf throw.
	    if (prefs.contains("STATUS")) {
		String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
		status = PlaylistStatus.valueOf(name);
	    }
	}
	return status;
    }

    /**
     * Return the key prefix for SharedPreference settings for this service.
     * 
     * @return The key prefix
     */
    public static String getKeyPrefix() {
	// The trailing dot separates the prefix from the key name.
	return PACKAGE + ".";
    }

    /**
     * Set the current playlist.
     *
     * @param playlist The playlist to set as current
     */
    static void setCurrentPlaylist(final Playlist playlist) {
	// The field is static, so one playlist is shared by all callers and by every instance of this
	// service in the process.
	currentPlaylist = playlist;
    }

    /**
     * Write the given playlist to file.
     * 
     * @param playlist The playlist to save.
     * @param filename The name of the file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
	// A null playlist or a null or empty filename ends in ERROR_SAVING without writing any file.
	if (playlist != null && filename != null && !"".equals(filename)) {
	    setStatus(PlaylistStatus.SAVING);
	    fileHandler = new Playlist.PlaylistLoader(playlist);
	    if (fileHandler != null) {
		try {
		    fileHandler.writePlaylist(this, filename);
		    // The status is stored before the broadcast, so receivers that read the stored status
		    // see SAVED.
		    setStatus(PlaylistStatus.SAVED);
		    // Broadcast to any receiver
		    broadcastPlaylistSaved(filename);
		} catch (IOException e) {
		    e.printStackTrace();
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(filename, null);
		}
	    }
	} else {
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	}
    }

    /**
     * Set the status and store it in a SharedPreference. Only used internally.
     * 
     * @param pstatus The new status.
     */
    private void setStatus(final PlaylistStatus pstatus) {
	status = pstatus;
	// Each change is persisted at once, so readStatus in other components reflects the latest
	// step.
	storeStatus("STATUS", status);
    }

    /**
     * Broadcast a message so that listeners can handle the saved playlist.
     * 
     * @param filename The name of the file.
     */
    private void broadcastPlaylistSaved(final String filename) {
	// Broadcast to any receiver
	Intent intent = new Intent();
	intent.setAction(ACTION_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, filename);
	broadcastManager.sendBroadcast(intent);
    }

    /**
     * Store the status in a preferences file.
     * 
     * @param key The key.
     * @param pstatus The status.
     */
    private void storeStatus(final String key, final PlaylistStatus pstatus) {
	SharedPreferences prefs = getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		// commit writes synchronously, so the new status is on disk before the next step runs.
		editor.putString(key, pstatus.name()).commit();
	    }
	}
    }

    /**
     * Broadcasts an error message so that listeners can handle the current playlist being loaded.
     * 
     * @param filename The name of the file.
     * @param playlistId The playlist ID.
     */
    private void broadcastError(final String filename, final String playlistId) {
	// Broadcast to any receiver
	Intent intent = new Intent();
	intent.setAction(ACTION_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// The status is taken at broadcast time, so callers must call setStatus before this method.
	intent.putExtra(EXTRA_STATUS, status.name());
	// Absent values are left out, so receivers get null from getStringExtra.
	if (filename != null) {
	    intent.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
	    intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
	broadcastManager.sendBroadcast(intent);
    }

    /**
     * Return the current playlist.
     * 
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
	return currentPlaylist;
    }

    /**
     * Test whether the status is EXPANDING.
     *
     * @param context A context wrapper
     * @return True if the stored status is EXPANDING.
     */
    static boolean isExpanding(final ContextWrapper context) {
	// These helpers read the stored status, not the instance field, so they need no running
	// service.
	PlaylistStatus curStatus = readStatus(context);
	return curStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Test whether the status is LOADING or EXPANDING.
     *
     * @param context A context wrapper
     * @return True if the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
	PlaylistStatus curStatus = readStatus(context);
	return curStatus == PlaylistStatus.LOADING || curStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Test whether the status is SAVING or EXPANDING.
     *
     * @param context A context wrapper
     * @return True if the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
	PlaylistStatus curStatus = readStatus(context);
	return curStatus == PlaylistStatus.SAVING || curStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Create the service, which performs playlist actions in a background thread. If the service
     * is already performing a task, further actions will be queued.
     *
     * @see IntentService
     */
    public PlaylistManager() {
	// IntentService uses this name for its worker thread.
	super("Audioplayer_1596259738_f509db0f32_PlaylistManager");
    }

    @Override
    public void onCreate() {
	super.onCreate();
	// This must be set before any broadcast. IntentService delivers intents only after onCreate.
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
	// Cancel any loading or saving task now
	if (status != PlaylistStatus.SAVING && fileHandler != null) {
	    if (fileHandler.isLoading() || fileHandler.isSaving()) {
		fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    }
	}
	// Cancel any expansion now
	if (expander != null) {
	    if (expander.isRunning() || expander.isPaused()) {
		expander.cancel();
	    }
	}
	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
	// Intents are handled one at a time on the worker thread. A null intent is ignored.
	if (intent != null) {
	    final String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
		// LOADING is stored before the filename is checked, so isLoadingOrExpanding is true for
		// the whole request.
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// One day by default
		final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
		if (filename == null || "".equals(filename)) {
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);
		} else {
		    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
		    // The loaded playlist is discarded if a cancel arrived, if the loader reports
		    // finished, or if the expander kept from an earlier ACTION_EXPAND was cancelled.
		    if (cancelled || (fileHandler != null && fileHandler.isFinished()) || (expander != null && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		    } else {
			if (playlist != null) {
			    if (playlist != null) {
				// Broadcast to any receiver
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced only after a successful, uncancelled load.
				currentPlaylist = playlist;
				AudioService.playlistLoaded(playlist);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
				broadcastManager.sendBroadcast(broadcast);
			    }
			} else {
			    // The playlist could not be loaded
			    Intent broadcast = new Intent();
			    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    // The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND
			    // or ERROR_LOADING.
			    broadcast.putExtra(EXTRA_STATUS, status.name());
			    broadcast.putExtra(EXTRA_FILENAME, filename);
			    broadcastManager.sendBroadcast(broadcast);
			}
		    }
		}
	    } else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		String playlistId = null;
		Playlist playlist = null;
		if (currentPlaylist != null) {
		    playlistId = currentPlaylist.playlistId;
		    // The resource IDs default to 0, which is never a valid resource, so getStringArray
		    // would throw Resources.NotFoundException. All four extras are needed.
		    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    final String filename = intent.getStringExtra(EXTRA_FILENAME);
		    // A null filename passes this test, so saving then depends on savePlaylist rejecting
		    // it.
		    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    // A cancel that arrives before expansion starts skips the work entirely.
		    if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, currentPlaylist.playlistId);
			return;
		    } else {
			if (currentPlaylist != null) {
			    Resources resources = getResources();
			    if (resources != null) {
				expander = new Playlist.PlaylistExpander(currentPlaylist.playlistId, currentPlaylist.title);
				if (expander != null) {
				    String[] files = resources.getStringArray(filesResId);
				    String[] titles = resources.getStringArray(titlesResId);
				    String[] descriptions = resources.getStringArray(descriptionsResId);
				    String[] trackTypes = resources.getStringArray(trackTypesResId);
				    // Re-add the relevant data from the original
				    // playlist
				    expander.sourceUrl = currentPlaylist.sourceUrl;
				    expander.tracksUrl = currentPlaylist.tracksUrl;
				    expander.imageUrl = currentPlaylist.imageUrl;
				    expander.extras = currentPlaylist.extras;
				    playlist = expander.expandTracks(files, titles, descriptions, trackTypes).build();

				}
			    }
			}
		    }
		    // This is checked after expansion, so a cancel that arrives during expandTracks
		    // discards the result.
		    if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		    } else {
			if (playlist != null) {
			    setStatus(PlaylistStatus.EXPANDED);
			    // AudioService receives the expanded playlist. currentPlaylist
			    // is replaced with the expanded one only below.
			    AudioService.playlistExpanded(playlist);

			    if (playlist != null) {
				// Broadcast to any receiver
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
				broadcastManager.sendBroadcast(broadcast);
			    }

			    // Write the file if necessary
			    if (save) {
				// Saving happens after the EXPANDED broadcast, so the stored status then moves on
				// to SAVED or ERROR_SAVING.
				savePlaylist(playlist, filename);
			    }
			} else {
			    // The playlist could not be expanded
			    setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, playlistId);
			}
		    }
		} else {
		    // With no current playlist there is nothing to expand, so the error carries neither a
		    // filename nor an ID.
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		}
	    } else if (ACTION_SAVE.equals(action)) {
		// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	    } else if (ACTION_CANCEL.equals(action)) {
		// Cancelling is handled in onStartCommand
	    }
	}
    }

    /**
     * Cancellation is handled here on the main thread because a CANCEL intent queued for
     * onHandleIntent would only be seen after the running task ends.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
	// Cancel any loading or saving tasks now
	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	    // This flag is never cleared, so later loads and expansions in this instance are reported
	    // as cancelled.
	    cancelled = true;
	    if (fileHandler != null) {
		fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    }
	    // Cancel any expansion now
	    if (expander != null) {
		expander.cancel();
	    }
	    stopSelf();
	}
	// The cancel intent is still queued by super, and onHandleIntent ignores it.
	return super.onStartCommand(intent, flags, startId);
    }

}
