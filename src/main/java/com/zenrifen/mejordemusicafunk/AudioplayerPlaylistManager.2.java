/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus in a volatile
 * field and in private SharedPreferences, which the static status queries read from any context. A
 * loaded or expanded playlist is kept in the static currentPlaylist, which later expand and save
 * requests use, and AudioService is told about it. Cancellation arrives on the main thread through
 * onStartCommand, which flags the shared loader and builder while the worker thread may still be
 * using them.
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

/**
 *  PlaylistManager Service. Loads, expands and saves playlists on the worker thread
 *  of an IntentService.
 *  Runtime messaging is handled via the Local Broadcast Manager.
 */

public class AudioplayerPlaylistManager extends IntentService {

	// BROADCAST EVENTS: Status of playlist IO ////////////////////////////////
	// Event Receiver INTENT_FILTER
	private LocalBroadcastManager broadcastManager;
	/**
	 * Every action string here starts with this prefix, for example the prefix plus
	 * broadcast.PLAYLIST_LOADED for the load broadcast.
	 */
	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_c194500c4c.PlaylistManager.";
	}
	private static String getPlaylistLoadedAction() {
		return getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	}
	private static String getPlaylistNotLoadedAction() {
		return getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	}
	private static String getPlaylistExpandedAction() {
		return getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	}
	private static String getPlaylistSavedAction() {
		return getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	}
	private static String getPlaylistErrorAction() {
		return getActionPrefix() + "broadcast.ERROR";
	}
	// INTENT_FILTER extra
	public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	// INTENT_FILTER extra
	public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	// INTENT_FILTER extra
	public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";


	// IO ACTIONS /////////////////////////////////////////////////////////////
	private static final String ACTION_LOAD_PLAYLIST = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = getActionPrefix() + "action.SAVE";
	/**
	 * Queued like any other request, but acted on in onStartCommand rather than on the worker
	 * thread.
	 */
	private static final String ACTION_CANCEL_PLAYLIST_IO = getActionPrefix() + "action.CANCEL";

	// EXTRAS /////////////////////////////////////////////////////////////////
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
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

	// STATE //////////////////////////////////////////////////////////////////
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and builder are volatile because onStartCommand and onDestroy mark them cancelled
	 * on the main thread while the worker thread may be using them.
	 */
	private volatile Playlist.FileStore playlistLoader;
	private volatile Playlist.Builder playlistBuilder;
	/**
	 * Static, so it lives as long as the process rather than the service instance and is reachable
	 * through getCurrentPlaylist. Set after a successful load or expand and read by expand and
	 * save requests.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The status name is stored in this preferences file under the STATUS key, so getStatus can
	 * read it through any ContextWrapper.
	 */
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_c194500c4c.PlaylistManager";
	private static final String PREFS_ITEM_STATUS = "STATUS";
	/**
	 * Set only by a cancel request in onStartCommand. Load checks it after the blocking read, and
	 * expand checks it before building.
	 */
	private volatile boolean cancelled;

	// CONSTRUCTORS ///////////////////////////////////////////////////////////
	public AudioplayerPlaylistManager() {

		// Invoke the required super constructor with a name for this worker thread.
		super("Audioplayer_1596259738_c194500c4c_PlaylistManager");
	}

	// INTENTS ////////////////////////////////////////////////////////////////
	static Intent newLoadIntent(Context ctx, String fileName) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, ctx, AudioplayerPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist accept the file however old it is. Without this extra,
		// onHandleIntent would use its one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	//INTERNAL HELPER FUNCTIONS////////////////////////////////////////////////
	private void setStatus(PlaylistStatus newStatus) {
		// The field feeds the status extra of this instance's broadcasts, while the preference
		// copy is what the static queries read.
		status = newStatus;
		saveStatusToPrefs(PREFS_ITEM_STATUS, newStatus);
	}

	/**
	 * Returns the status last saved by setStatus, or UNKNOWN when none has been stored yet. The
	 * stored text is turned back into the enum by name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE+0);
		if (prefs != null) {
			String id = (prefs != null) ? prefs.getString(PREFS_ITEM_STATUS, PlaylistStatus.UNKNOWN.name()) : null;
			if ((id != null) && prefs.contains(PREFS_ITEM_STATUS)) {
				result = PlaylistStatus.valueOf(id);
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}

	private void saveStatusToPrefs(String key, PlaylistStatus status) {
		SharedPreferences.Editor editor;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE+0);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the new status is persisted before the request
				// moves on.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the status name current at send time, so receivers can tell which stage failed.
	 * Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(getPlaylistErrorAction());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (id != null) intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getPlaylistSavedAction());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
		currentPlaylist = newCurrentPlaylist;
	}

	// TODO: move loadPlaylist() and savePlaylist() to Playlist class
	private Playlist loadPlaylist(String filename, long msTTL /*in msec*/) {
		Playlist result = null;
		playlistLoader = new Playlist.FileStore();
		if (playlistLoader != null) {
			try {
				// The time is taken before the blocking read, so age is measured from the start of
				// the read.
				long now = System.currentTimeMillis();
				playlistLoader.read(this, filename);
				// A cancelled or failed read leaves result null and does not change the status.
				if (!(playlistLoader.isCancelled() || playlistLoader.isFailed())) {
					long age = now - playlistLoader.timestamp;
					// Example with the one-day default of 86,400,000 ms: a file stamped one hour
					// ago has age 3,600,000 and loads as FRESH. One stamped two days ago, or with
					// a timestamp ahead of now that gives a negative age, is STALE and not loaded.
					if ((msTTL <= 0L) || ((age >= 0) && (age <= msTTL))) {  // msTTL <= 0 means always load it.
						result = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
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
		return result;
	}


	// TODO: move loadPlaylist() and savePlaylist() to Playlist class
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.FileStore(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.write(this, filename);
				// On success the method returns here, so the error handling at the end runs only
				// for rejected input or an IOException.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Create broadcast manager for communicating back to the UI
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
		// Reads that are pending or running are marked cancelled, but the file store is left
		// untouched while status is SAVING.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.FileStore.State.CANCELLED;
		}
		if ((playlistBuilder != null) && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}



	// Background Worker Service thread handler; a null INTENT is ignored.
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist result;
		PlaylistStatus errorStatus;
		String filename;
		boolean saveOnComplete;
		// IntentService calls this on its single worker thread, one intent at a time, so the load,
		// expand and save branches never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			final String playlistId;
			// ACTION LOAD
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents without this extra accept a file up to one day old (24*60*60*1000 =
				// 86,400,000 ms).
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 24 * 60 * 60 * 1000);

				// An empty or absent filename fails as ERROR_LOADING before any IO is done.
				if ((filename == null) || "".equals(filename)) {
					errorStatus = PlaylistStatus.ERROR_LOADING;
					setStatus(errorStatus);
					broadcastError(filename, null);
					return;
				}
				// blocking read
				result = loadPlaylist(filename, maxAge);

				// Cancellation is checked after the blocking read and overrides its result, even a
				// successfully loaded one.
				if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistBuilder != null) && playlistBuilder.isCancelled())) {
					errorStatus = PlaylistStatus.CANCELLED_LOADING;
					setStatus(errorStatus);
					broadcastError(filename, null);
					return;
				}
				// Cache the newly loaded 'current' playlist, and broadcast back to UI thread
				if (result != null) {
					// broadcastManager back to the UI thread
					if (result != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getPlaylistLoadedAction());
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set and the audio service is notified before the
						// broadcast goes out, so receivers of PLAYLIST_LOADED already find the new
						// playlist through getCurrentPlaylist.
						currentPlaylist = result;
						AudioService.onPlaylistLoaded(result);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}

				} else {
					// Let the UI thread know the playlist was not loaded.
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getPlaylistNotLoadedAction());
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status left by loadPlaylist tells receivers why nothing was loaded:
						// STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the read was
						// cancelled or failed without an exception.
						broadcastIntent.putExtra(EXTRA_STATUS,  status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			// ACTION EXPAND
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion rebuilds the cached current playlist, so a load must have succeeded
				// earlier in this process. Without one, the request ends as ERROR_EXPANDING.
				Playlist playlistToExpand = currentPlaylist;

				if (playlistToExpand == null) {
					errorStatus = PlaylistStatus.ERROR_EXPANDING;
					setStatus(errorStatus);
					broadcastError(null, null);
					return;
				}
				playlistId = playlistToExpand.id;

				// Each extra names a string-array resource. The files, titles, descriptions and
				// track-type arrays are read and passed together to addTracks.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				// default trackTypesResId = 0, i.e. 'no Resource'
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs a non-empty filename. An empty one forces false,
				// while a null one passes this check and savePlaylist then reports ERROR_SAVING.
				saveOnComplete = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				result = null;
				if (cancelled) {
					errorStatus = PlaylistStatus.CANCELLED_EXPANDING;
					setStatus(errorStatus);
					broadcastError(null, playlistToExpand.id);
					return;
				} else if (playlistToExpand != null) {
					Resources res = getResources();
					if (res != null) {
						// The builder is stored in the field before the arrays are read, so a
						// cancel request arriving during the build reaches it through
						// onStartCommand.
						playlistBuilder = new Playlist.Builder(playlistToExpand.id, playlistToExpand.name);
						if (playlistBuilder != null) {
							String[] allFiles = res.getStringArray(filesResId);
							String[] allTitles = res.getStringArray(titlesResId);
							String[] allDescriptions = res.getStringArray(descriptionsResId);
							String[] allTrackTypes = res.getStringArray(trackTypesResId);

							Playlist.Builder builder = playlistBuilder;
							// Metadata is copied from the source playlist, so the expanded
							// playlist keeps its id, name, description, category, author and
							// version.
							builder.description = playlistToExpand.description;
							builder.category = playlistToExpand.category;
							builder.author = playlistToExpand.author;
							builder.version = playlistToExpand.version;

							result = (builder.addTracks(allFiles, allTitles, allDescriptions, allTrackTypes)).build();
						}
					}
				}
				// check if the result got discarded because we were cancelled
				if ((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
					errorStatus = PlaylistStatus.CANCELLED_EXPANDING;
					setStatus(errorStatus);
					broadcastError(null, playlistId);
				} else if (result != null) {
					errorStatus = PlaylistStatus.EXPANDED;
					setStatus(errorStatus);
					// Notify the audio service about the expanded playlist.
					AudioService.onPlaylistExpanded(result);
					if (result != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getPlaylistExpandedAction());
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Unlike the load branch, the audio service is notified here before
						// currentPlaylist is replaced.
						currentPlaylist = result;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// The save runs on the same worker thread after the EXPANDED broadcast and
					// then sends its own SAVED or error broadcast.
					if (saveOnComplete) {
						savePlaylist(result, filename);
					}
				} else {
					errorStatus = PlaylistStatus.ERROR_EXPANDING;
					setStatus(errorStatus);
					broadcastError(null, playlistId);
				}

			// ACTION SAVE
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Writes whatever currentPlaylist holds at this moment. A null playlist or
				// filename ends as ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			// ACTION CANCEL
			} else if (ACTION_CANCEL_PLAYLIST_IO.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier request is still blocking the worker thread. The cancel intent still reaches
		// onHandleIntent through super, which does nothing with it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL_PLAYLIST_IO.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.FileStore.State.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// After stopSelf the service is destroyed, and onDestroy again cancels any pending
				// or running loader and builder.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
