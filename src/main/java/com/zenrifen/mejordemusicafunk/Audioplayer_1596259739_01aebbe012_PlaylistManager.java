/*
 * Runs playlist jobs on an IntentService worker thread, one queued intent at a time: it loads a
 * playlist file, expands the current playlist from string-array resources, or saves it. Each step
 * records a PlaylistStatus in the volatile status field and in private SharedPreferences, so the
 * static getStatus helpers can report progress without a reference to the service. Results go out
 * as LocalBroadcastManager broadcasts. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE then read. A CANCEL intent is acted on in onStartCommand
 * on the main thread, where it flags the running loader or expander.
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

public class Audioplayer_1596259739_01aebbe012_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_ERROR =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.broadcast.ERROR";

	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_PLAYLIST_SAVED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Request actions handled by onHandleIntent; LOAD and EXPAND are public, while SAVE and CANCEL
	 * are private to this class.
	 */
	public static final String ACTION_LOAD =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.action.EXPAND";

	private static final String ACTION_SAVE =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.action.SAVE";

	private static final String ACTION_CANCEL =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.action.CANCEL";

	/**
	 * Intent extra keys; unlike the action strings, these do not begin with getActionPrefix().
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILENAME =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_STATUS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it outlives the service instance and is shared with setCurrentPlaylist callers;
	 * LOAD and EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * broadcasts report this field's value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * These hold the current job's loader and expander; onHandleIntent runs them on the worker
	 * while onStartCommand and onDestroy cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;	
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set by a CANCEL intent and never reset within this instance, so any later LOAD or EXPAND
	 * handled by the same instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	//----------------------------------------------------------------------------------------------
	public Audioplayer_1596259739_01aebbe012_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1596259739_01aebbe012_PlaylistManager");
	}

	//----------------------------------------------------------------------------------------------
	public static String getActionPrefix() {
		// Every ACTION_ string in this class begins with this prefix, so a receiver can match them
		// by prefix.
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager.";
	}

	//----------------------------------------------------------------------------------------------
	static Intent createLoadIntent(Context context, String fileName) {
		// Explicit intent addressed to this service, to be passed to startService.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_01aebbe012_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a file is accepted
		// however old; the 24-hour default applies only when this extra is missing.
		long maxAgeMilliSecs = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliSecs);
		return intent;
	}

	//----------------------------------------------------------------------------------------------
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusValue);
			}
		}
		return status;
	}

	//----------------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) expanding = true;
		return expanding;
	}

	//----------------------------------------------------------------------------------------------
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) expanding = true;
		return expanding;
	}

	//----------------------------------------------------------------------------------------------
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean expanding = false;
		PlaylistStatus status = getStatus(context);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) expanding = true;
		return expanding;
	}

	//----------------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	//----------------------------------------------------------------------------------------------
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate () {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onDestroy () {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if ((loader.isPending()) || (loader.isRunning())) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if ((expander.isPending()) || (expander.isRunning())) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	//----------------------------------------------------------------------------------------------
	// Assumes background thread
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return playlist;

		try {
			long startTime = System.currentTimeMillis();
			loader.load(this, fileName);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Age is measured from the start time. Example: a maxAge of 86,400,000 and a
				// savedAt 90,000,000 ms before the start give an age above the limit, so the
				// result is STALE and null. A negative age also counts as stale, and a maxAge of 0
				// or less skips the check.
				long dataAgeMilliSecs = startTime - loader.savedAt;
				if ((maxAgeMilliSecs > 0) && ((dataAgeMilliSecs < 0) || (dataAgeMilliSecs > maxAgeMilliSecs))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException fileException) {
			// FileNotFoundException extends IOException, so this handler must stay ahead of the
			// next one to report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioException) {
			ioException.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	//----------------------------------------------------------------------------------------------
	// Assumes background thread
	private void savePlaylist(Playlist playlist, String fileName) {
		// Overwrite it in the local storage
		if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
			// A null playlist or a null or empty name fails at once; the error broadcast carries
			// the name only if it is non-null.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The new loader wraps the playlist and replaces the field, so a CANCEL now targets this
		// save, while onDestroy leaves it alone because the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
		try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	//----------------------------------------------------------------------------------------------
	private void setStatus(PlaylistStatus thisStatus) {
		status = thisStatus;
		saveStatus("STATUS", thisStatus);
	}

	//----------------------------------------------------------------------------------------------
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_01aebbe012.PlaylistManager", android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus elsewhere sees the value once
				// setStatus returns.
				editor.commit();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent rawIntent) {
		// IntentService passes intents here one at a time on its worker thread, so load, expand
		// and save jobs never overlap.
		if (rawIntent == null) return;
		final String action = rawIntent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored first so that isLoadingOrExpanding reports true for the whole
			// load, including the empty-name failure path.
			setStatus(PlaylistStatus.LOADING);
			final String fileName = rawIntent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMilliSecs = rawIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // 24 hours in ms
			if ((fileName == null) || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
			// Cancellation wins even over a loaded playlist. FRESH may already be stored by then.
			if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			} else if (playlist == null) {
				// Error
				Intent broadcast = new Intent();
				// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers
				// can tell why nothing loaded.
				broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, fileName);
				broadcastManager.sendBroadcast(broadcast);
			} else {
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before AudioService is told and before the broadcast,
					// so receivers calling getCurrentPlaylist see the new playlist.
					Audioplayer_1596259739_01aebbe012_PlaylistManager.currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					broadcast.putExtra(EXTRA_FILENAME, fileName);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// EXPAND uses currentPlaylist as its template; with none, it ends in ERROR_EXPANDING
			// and an error broadcast with no name or id.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = currentPlaylist;
			if (playlist != null) {
				String templatePlaylistId = playlist.id;

				// The ids default to 0 when an extra is missing, and getStringArray throws
				// Resources.NotFoundException for an id that names no array, so all four must be
				// supplied.
				int stringsResId = rawIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = rawIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = rawIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = rawIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String fileName = rawIntent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// Saving is skipped only for an explicitly empty name; a missing name is null, so
				// the flag is still read, and savePlaylist then ends in ERROR_SAVING.
				if (!"".equals(fileName)) {
					saveAfterExpanding = rawIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				// A cancel that arrived before this point skips the expansion entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					playlist = null;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] strings = resources.getStringArray(stringsResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
							expander.playlistCacheEnabled = playlist.playlistCacheEnabled;
							expander.inBuiltMetadataPolicy = playlist.inBuiltMetadataPolicy;
							expander.cached = playlist.cached;
							playlist = expander.expand(strings, titles, descriptions, trackTypes).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				// Checks run in order: an early cancel that was already reported, a cancel during
				// expansion, success, and then failure; the error broadcasts carry the template's
				// id.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					// Already reported above.
				} else if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, templatePlaylistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Alert everyone
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces currentPlaylist, so a later SAVE writes
						// the expanded version.
						Audioplayer_1596259739_01aebbe012_PlaylistManager.currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// Write it out
					if (saveAfterExpanding) {
						// savePlaylist moves the status on to SAVING, then to SAVED or
						// ERROR_SAVING, so EXPANDED lasts only until the save starts.
						savePlaylist(playlist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, templatePlaylistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// savePlaylist sets SAVING again itself, or ERROR_SAVING when currentPlaylist is null
			// or the name is missing or empty.
			savePlaylist(currentPlaylist, rawIntent.getStringExtra(EXTRA_FILENAME));

		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as each intent arrives, before the intent is queued, so a
		// CANCEL reaches the job already running; the cancel intent still goes to super and later
		// does nothing in onHandleIntent.
		if (intent != null){
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	//----------------------------------------------------------------------------------------------
	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcast);
	}

	//----------------------------------------------------------------------------------------------
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always sent, while the file name and playlist id are added only when
		// non-null, so receivers must allow either to be absent.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

}
