package com.zenrifen.mejordemusicafunk;

import static com.zenrifen.mejordemusicafunk.PlaylistStatus.*;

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
 * An <code>IntentService</code> subclass for handling asynchronous
 * saving/loading and expanding of playlists in a background thread.
 */
public class Audioplayer_1596259738_deaa2b6985_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts both start with this prefix, so receivers that filter on it stop
	 * matching if it changes.
	 */
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_deaa2b6985."
			+ "PlaylistManager.";

	// name of the shared preferences file holding the persisted status
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_deaa2b6985."
			+ "PlaylistManager";

	// prefix of the extras passed to and from the activity
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";

	// define the custom actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// define the possible broadcasts
	public static final String BROADCAST_PREFIX = ACTION_PREFIX
			+ "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// extras used for passing results and parameters to/from the activity
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";

	/**
	 * The status is stored as the enum constant's name, so renaming a PlaylistStatus constant
	 * makes a stored old value fail in valueOf.
	 */
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Static, so it is shared by every instance of the service. Expand and save read it.
	 * Successful load and expand replace it, and so does setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread in onStartCommand and never reset here. Once true, later load and
	 * expand intents on this instance report cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1596259738_deaa2b6985_PlaylistManager() {
		// The name is given to the worker thread.
		super(Audioplayer_1596259738_deaa2b6985_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Creates an intent that starts this service to load a playlist file stored
	 * in the application private storage with the given filename. If the
	 * service is already performing a task this action will be queued.
	 * 
	 * @param context
	 * @param filename
	 * @return the created intent
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// return a new intent for load
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1596259738_deaa2b6985_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 accepts a file of any age. An intent without this extra gets one day as
		// the default in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Used to load a playlist in a background thread, but the actual loading is
	 * performed by {@link Playlist.PlaylistLoader}.
	 * 
	 * @param pFilename
	 *            file name
	 * @param pMaxAge
	 *            maximum age of the file in milliseconds, 0 for any age
	 * 
	 * @return resulting playlist
	 */
	private Playlist loadPlaylist(String pFilename, long pMaxAge) {
		Playlist result = null;
		// get the loader instance
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age counts from the start of the load.
				long lastModified = System.currentTimeMillis();
				// load playlist file
				loader.load(this, pFilename);
				// if loading was not cancelled or aborted
				if (loader.isCancelled() || loader.hasFailed()) {
					// return null result
					result = null;
				} else {
					// Example: start 10000, file timestamp 4000 gives age 6000. With pMaxAge 5000
					// that is STALE. A future timestamp (negative age) is also stale, but only
					// when pMaxAge > 0.
					long age = lastModified - loader.savedAt;
					if (pMaxAge > 0 && (age < 0 || age > pMaxAge)) {
						// the loaded file is too old
						result = null;
						setStatus(STALE);
					} else {
						// get the loaded playlist
						result = loader.getPlaylist(this);
						setStatus(FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// if file not found
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// if error loading
				setStatus(ERROR_LOADING);
			}
		}
		// Null on cancel, abort, stale, missing file or I/O error. On cancel or abort the status
		// stays LOADING.
		return result;
	}

	/**
	 * Reads the persisted status of this service.
	 * 
	 * @param context
	 * @return the current status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// get the current status
		PlaylistStatus result = UNKNOWN;
		// get the saved loader status
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// if previous status found
		if (pref != null && pref.contains(STATUS_KEY)) {
			// get the saved status
			result = PlaylistStatus.valueOf(pref.getString(STATUS_KEY,
					UNKNOWN.name()));
		}
		// UNKNOWN when nothing was persisted. A stored name that is no longer a constant makes
		// valueOf throw IllegalArgumentException.
		return result;
	}

	/**
	 * Returns the prefix used for the custom actions and broadcasts.
	 * 
	 * @return the prefix
	 */
	public static String getActionPrefix() {
		return Audioplayer_1596259738_deaa2b6985_PlaylistManager.ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist pPlaylist) {
		Audioplayer_1596259738_deaa2b6985_PlaylistManager.currentPlaylist = pPlaylist;
	}

	/**
	 * Helper to save the given playlist using the given filename
	 * synchronously and broadcast the result.
	 * 
	 * @param pPlaylist
	 * @param pFilename
	 */
	private void savePlaylist(Playlist pPlaylist, String pFilename) {
		boolean result = false;
		// A null playlist or a null or empty filename skips SAVING and ends as ERROR_SAVING with
		// an error broadcast.
		if (pPlaylist != null && pFilename != null && !"".equals(pFilename)) {
			// set status
			setStatus(SAVING);
			// create playlist loader
			loader = new Playlist.PlaylistLoader(pPlaylist);
			// if loader is available
			if (loader != null) {
				try {
					// try and save the playlist in a file
					loader.save(this, pFilename);
					result = true;
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			} else {
				// no loader, nothing is broadcast
				return;
			}
		}
		// broadcast result
		if (result) {
			// set status to finished
			setStatus(SAVED);
			// broadcast result
			broadcastPlaylistSaved(pFilename);
		} else {
			setStatus(ERROR_SAVING);
			broadcastError(pFilename, null);
		}
	}

	/**
	 * Internal method to update the status AND persist it.
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {

		// The field is set before persisting, because the broadcasts read it for EXTRA_STATUS.
		this.status = status;
		// save the status to shared prefs
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Sends a local broadcast telling that the playlist was saved.
	 * 
	 * @param pFilename
	 *            the playlist file name
	 */
	private void broadcastPlaylistSaved(String pFilename) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, pFilename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Helper to save the given status in the shared
	 * preferences of this service.
	 * 
	 * @param pKey
	 * @param pStatus
	 */
	private void saveStatus(String pKey, PlaylistStatus pStatus) {

		// get shared preferences
		SharedPreferences pref = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// if preferences are available
		if (pref != null) {
			// get the editor
			SharedPreferences.Editor editor = pref.edit();
			// if editor is available
			if (editor != null) {
				// update the status
				editor.putString(pKey, pStatus.name());
				// commit writes synchronously on the worker thread, so readStatus sees the value
				// once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Sends a local broadcast with the current status and optional filename
	 * and playlist id.
	 * 
	 * @param pFileName
	 * @param pPlaylistId
	 */
	private void broadcastError(String pFileName, String pPlaylistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is the status at send time, so callers set the status before broadcasting.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (pFileName != null) {
			intent.putExtra(EXTRA_FILENAME, pFileName);
		}
		if (pPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1596259738_deaa2b6985_PlaylistManager.currentPlaylist;
	}

	/**
	 * Indicates whether the manager is running an expand operation.
	 * 
	 * @param context
	 * 
	 * @return true if the service is running an expand operation
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the persisted value, not the instance field. It works without a running
		// instance, but reports the last status written even if the process died mid-task.
		return readStatus(context) == EXPANDING;
	}

	/**
	 * Indicates whether the manager is running a load or expand operation.
	 * 
	 * @param context
	 * 
	 * @return true if the service is running a load or expand operation
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == LOADING || status == EXPANDING;
	}

	/**
	 * Indicates whether the manager is running a save or expand operation.
	 * 
	 * @param context
	 * 
	 * @return true if the service is running a save or expand operation
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == SAVING || status == EXPANDING;
	}

	/**
	 * Called when the service is first created; gets the local broadcast
	 * manager.
	 * 
	 * @see Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// onHandleIntent uses the manager, and it is set here because onCreate runs before any
		// intent is handled.
		super.onCreate();
		// get broadcast manager instance
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/** Called when this service is destroyed. */
	@Override
	public void onDestroy() {
		// if status is not SAVING and loader is not null
		if (this.status != SAVING && loader != null) {
			// if loader is still active
			if (loader.isPending() || loader.isRunning()) {
				// set cancelled to true
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// if expander is still active
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// set cancelled to true
			expander.cancel();
		}
		// Active loads are marked cancelled and the expander cancelled before teardown. A loader
		// is left alone while the status is SAVING.
		super.onDestroy();
	}

	/**
	 * Handle the action for loading, expanding and saving playlists.
	 * 
	 * @param pIntent
	 */
	@Override
	protected void onHandleIntent(Intent pIntent) {
		if (pIntent != null) {
			final String action = pIntent.getAction();
			// load
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is validated.
				setStatus(LOADING);
				// obtain the file name
				final String filename = pIntent.getStringExtra(EXTRA_FILENAME);
				// max age
				final long maxAge = pIntent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// empty filename
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// load state
				Playlist state = loadPlaylist(filename, maxAge);
				// if loader or expander or manager was cancelled
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					// broadcast cancelled status
					setStatus(CANCELLED_LOADING);
					// Cancellation takes precedence over whatever loadPlaylist returned.
					broadcastError(filename, null);
					return;
				}
				// if state is not null
				if (state != null) {
					// This also makes the loaded playlist the current one.
					broadcastPlaylistLoaded(state, filename);
				} else {
					// didn't load playlist file send not loaded with status
					broadcastPlaylistNotLoaded(filename);
				}
			} else
			// expand playlist
			if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				Playlist expandedResult = null;
				// cache context
				Playlist ctx = Audioplayer_1596259738_deaa2b6985_PlaylistManager.currentPlaylist;
				// nothing to expand
				if (ctx == null) {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// cache current playlist id
				String previousId = ctx.id;
				// initialize fields
				int filesResID = pIntent.getIntExtra(EXTRA_FILES_RES_ID,
						0);
				// Each resource id defaults to 0, and getStringArray(0) throws
				// Resources.NotFoundException, which is not caught here. All four extras must be
				// supplied.
				int titlesResID = pIntent.getIntExtra(EXTRA_TITLES_RES_ID,
						0);
				int descResID = pIntent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResID = pIntent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = pIntent.getStringExtra(EXTRA_FILENAME);
				boolean autoSave = false;
				// A null filename passes this check. If auto-save is requested, savePlaylist then
				// reports ERROR_SAVING.
				if (!"".equals(filename)) {
					autoSave = pIntent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				// if cancelled
				if (cancelled) {
					setStatus(CANCELLED_EXPANDING);
					// Cancelled before expansion started, so no expander is created.
					broadcastError(null, ctx.id);
					return;
				} else if (ctx != null) {
					// get resources
					Resources res = getResources();
					// if resources are available
					if (res != null) {
						// create an expander for the current playlist
						this.expander = new Playlist.PlaylistExpander(
								ctx.id, ctx.title);
						if (this.expander != null) {
							// fetch the arrays of files, titles, descriptions
							// and track types
							String[] filesLay = res.getStringArray(filesResID);
							String[] titlesLay = res
									.getStringArray(titlesResID);
							String[] descriptionsLay = res
									.getStringArray(descResID);
							String[] trackTypesLay = res
									.getStringArray(trackTypesResID);

							// copy the playlist details to the expander
							Playlist.PlaylistExpander expander = this.expander;
							// The expander carries over the current playlist's metadata.
							expander.metadataCacheEnabled = ctx.metadataCacheEnabled;
							expander.playlistCacheEnabled = ctx.playlistCacheEnabled;
							expander.inBuiltMetadataPolicy = ctx.inBuiltMetadataPolicy;
							expander.cached = ctx.cached;
							// expand the playlist
							expandedResult = expander.expand(
									filesLay, titlesLay, descriptionsLay,
									trackTypesLay).build();
						}
					}
				}
				// if cancelled in the mean time
				if (this.expander != null && this.expander.isCancelled()) {
					// broadcast error status
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, previousId);
				} else if (expandedResult != null) {
					// broadcast expanded results
					setStatus(EXPANDED);
					// pass the playlist to the service
					AudioService.onPlaylistExpanded(expandedResult);
					// This replaces currentPlaylist with the expanded result before any auto-save.
					broadcastPlaylistExpanded(expandedResult);
					if (autoSave) {
						// Receivers get EXPANDED first, then SAVED or an error from the save.
						savePlaylist(expandedResult, filename);
					}
				} else {
					// broadcast error status
					setStatus(ERROR_EXPANDING);
					broadcastError(null, previousId);
				}
			} else {
				// save
				if (ACTION_SAVE.equals(action)) {
					setStatus(SAVING);
					// obtain the file name to save to
					final String filename = pIntent
							.getStringExtra(EXTRA_FILENAME);
					// cache context
					Playlist ctx = Audioplayer_1596259738_deaa2b6985_PlaylistManager.currentPlaylist;
					// Saves whatever is current. If none is set, this ends in ERROR_SAVING.
					savePlaylist(ctx, filename);
				} else
				// cancel task
				if (ACTION_CANCEL.equals(action)) {
					// cancelling is handled in onStartCommand
				}
			}
		}
	}

	/**
	 * Overridden to enable the {@link #ACTION_CANCEL} action.
	 * 
	 * @see Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {

		if (pIntent != null) {
			String action = pIntent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches a task the worker is running right now.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The stop leads to onDestroy, which cancels any loader or expander still active.
				stopSelf();
			}
		}
		// CANCEL is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(pIntent, pFlags, pStartId);
	}

	/**
	 * Stores the loaded playlist as the current one and sends a local
	 * broadcast with its file name and id.
	 * 
	 * @param pPlaylist
	 * @param pFileName
	 */
	private void broadcastPlaylistLoaded(Playlist pPlaylist, String pFileName) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so receivers calling getCurrentPlaylist see the new playlist.
		currentPlaylist = pPlaylist;
		AudioService.onPlaylistLoaded(pPlaylist);
		intent.putExtra(EXTRA_FILENAME, pFileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends a local broadcast with the current status telling that the
	 * playlist was not loaded.
	 * 
	 * @param pFileName
	 *            the playlist file name
	 */
	private void broadcastPlaylistNotLoaded(String pFileName) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Here the status is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader aborted.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, pFileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Stores the expanded playlist as the current one and sends a local
	 * broadcast with its id.
	 * 
	 * @param pPlaylist
	 */
	private void broadcastPlaylistExpanded(Playlist pPlaylist) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so receivers read the expanded playlist.
		currentPlaylist = pPlaylist;
		intent.putExtra(EXTRA_PLAYLIST_ID, pPlaylist.id);
		broadcastManager.sendBroadcast(intent);
	}
}
