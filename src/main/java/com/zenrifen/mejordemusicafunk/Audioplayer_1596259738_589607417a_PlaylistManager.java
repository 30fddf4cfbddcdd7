/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a saved
 * playlist through Playlist.PlaylistLoader. EXPAND builds a new playlist from the current one plus
 * string-array resources through Playlist.PlaylistExpander, and can then save it. SAVE writes the
 * current playlist to a file. A loaded or expanded playlist becomes the static current playlist
 * and is handed to AudioService before a local broadcast announces it. Progress is recorded as a
 * PlaylistStatus both in a volatile field and in private shared preferences, which the static
 * is... helpers read; a CANCEL intent stops running loader or expander work from onStartCommand.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_589607417a_PlaylistManager extends IntentService {

	/**
	 * Extra keys shared by incoming command intents and outgoing result broadcasts; EXTRA_STATUS
	 * carries a PlaylistStatus name.
	 */
	private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Result actions go out only through LocalBroadcastManager, so only receivers registered in
	 * this app process get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onDestroy and broadcastError read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and checked by the worker between steps; nothing
	 * in this class resets it.
	 */
	private volatile boolean cancelled;

	/**
	 * Also replaced by savePlaylist, so it holds whichever loader ran last, whether it was loading
	 * or saving.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so the playlist outlives this service instance and is shared by the static getter
	 * and setter.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1596259738_589607417a_PlaylistManager() {
		super("Audioplayer_1596259738_589607417a_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String playlistFilename) {
		String action = getActionPrefix() + "action.LOAD";
		Intent intent = new Intent(action);
		intent.setComponent(new ComponentName(context, Audioplayer_1596259738_589607417a_PlaylistManager.class));
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 turns the staleness check in loadPlaylist off, since that check runs only
		// when maxAgeMS > 0; the one-day default applies only when the extra is missing.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_589607417a.PlaylistManager.";
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file is named by the action prefix without its trailing dot; writeStatus
		// uses the same name, so both sides see one STATUS key.
		SharedPreferences preferences = contextWrapper.getSharedPreferences(getActionPrefix().substring(0,
				getActionPrefix().length() - 1), MODE_PRIVATE);
		// With no STATUS key stored yet, the result stays UNKNOWN.
		if (preferences != null && preferences.contains("STATUS")) {
			String statusText = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusText);
		}
		return status;
	}

	private void writeStatus(String name, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(getActionPrefix().substring(0,
				getActionPrefix().length() - 1), MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				// commit updates the stored value before returning, so a status check made after
				// setStatus returns sees the new value.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL can
			// stop a LOAD or EXPAND that is still running on the worker thread; the CANCEL intent
			// itself is still passed to super and queued.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				// Stop loading or expanding the playlist now
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Don't cancel while saving
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isRunning() || playlistFile.isPending()) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistBuilder != null) {
			if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
				playlistBuilder.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// An empty or missing filename ends the request with ERROR_LOADING and an error
				// broadcast that carries no filename.
				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}
				Playlist playlist = loadPlaylist(playlistFilename, maxAgeMS);
				// Cancellation is checked before the result, so a playlist loaded just before a
				// CANCEL is thrown away rather than announced.
				if (cancelled || playlistFile != null && playlistFile.isCancelled()
						|| playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFilename, null);
				} else if (playlist != null) {
					setCurrentPlaylist(playlist);
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(playlistFilename, playlist.id);
				} else {
					// The broadcast carries the status left by loadPlaylist, such as STALE,
					// NOT_FOUND or ERROR_LOADING, so listeners can tell why nothing was loaded.
					Intent intent2 = new Intent();
					intent2.setAction(ACTION_PLAYLIST_NOT_LOADED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra(EXTRA_STATUS, status.name());
					intent2.putExtra(EXTRA_FILENAME, playlistFilename);
					broadcastManager.sendBroadcast(intent2);
				}
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist basePlaylist = getCurrentPlaylist();
				String basePlaylistId = (basePlaylist != null ? basePlaylist.id : null);
				// Expanding needs a playlist that was already loaded or expanded; without one the
				// request ends with ERROR_EXPANDING.
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving runs only when the flag is set and the filename is not empty; a null
				// filename still passes this test, and savePlaylist then ends with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(playlistFilename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, (basePlaylist != null ? basePlaylist.id : null));
					return;
				} else if (basePlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander takes its id and title from the base playlist, and the
						// other settings are copied below, so the expanded playlist keeps the base
						// playlist's identity and cache flags.
						playlistBuilder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
						if (playlistBuilder != null) {
							String[] fileNames = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistBuilder.description = basePlaylist.description;
							playlistBuilder.author = basePlaylist.author;
							playlistBuilder.metadataCacheEnabled = basePlaylist.metadataCacheEnabled;
							playlistBuilder.playlistCacheEnabled = basePlaylist.playlistCacheEnabled;
							// The four arrays are read from the resource ids in the intent; the
							// ids default to 0 when their extras are missing.
							playlist = playlistBuilder.expand(fileNames, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A CANCEL that arrives during expand() marks the expander cancelled, and the
				// result is then dropped.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else if (playlist != null) {
					// EXPANDED is stored before AudioService and listeners hear of it; a following
					// save moves the status on to SAVING and then to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						setCurrentPlaylist(playlist);
						broadcastPlaylistExpanded(playlist.id);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, playlistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				// SAVING is stored before any work starts; this also makes onDestroy skip
				// cancelling the loader.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFilename);
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * The result is non-null only on the FRESH path. A cancelled or failed load returns null and
	 * leaves the status at LOADING, while a stale file, a missing file or an IOException each
	 * store their own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS) {
		Playlist result = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before the load starts, so the age is measured from when the
				// request began.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					return null;
				}
				long ageMS = now - playlistFile.savedAt;
				// Example: with a one-day limit of 86400000 ms and a file saved two days earlier,
				// ageMS is 172800000, which is over the limit, so the result is STALE and null. A
				// savedAt later than now gives a negative age and is also treated as stale.
				if (maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				result = playlistFile.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return result;
			} catch (FileNotFoundException notFound) {
				// A missing file gets its own status, separate from other read errors, and returns
				// null.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Every status change updates both the in-memory field and the stored copy, so broadcasts and
	 * other components agree on the status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.writeStatus("STATUS", status);
	}

	/**
	 * Used both by the SAVE action and after an EXPAND; the outcome is either a saved broadcast or
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing playlistFile means a later CANCEL or onDestroy acts on this save loader;
		// onDestroy still leaves it alone while the status is SAVING.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when save throws an IOException; a successful save returns before this
		// line.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void broadcastPlaylistLoaded(String filename, String loadedPlaylistId) {
		Intent intent2 = new Intent();
		intent2.setAction(ACTION_PLAYLIST_LOADED);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(EXTRA_FILENAME, filename);
		intent2.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylistId);
		broadcastManager.sendBroadcast(intent2);
	}

	private void broadcastPlaylistExpanded(String playlistId) {
		Intent intent2 = new Intent();
		intent2.setAction(ACTION_PLAYLIST_EXPANDED);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent2);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent2 = new Intent();
		intent2.setAction(ACTION_PLAYLIST_SAVED);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent2);
	}

	/**
	 * The current status goes into every error broadcast, so one ERROR action covers failed,
	 * cancelled and invalid requests; the filename and playlist id extras are added only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent2 = new Intent();
		intent2.setAction(ACTION_ERROR);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent2.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent2.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent2);
	}

}
