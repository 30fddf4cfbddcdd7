/*
 * An IntentService that runs load, expand and save requests for playlists one at a time on its
 * worker thread, choosing the work by each intent's action string. Each step records a status in
 * the volatile field and in a private SharedPreferences file, so the static readStatus and is...
 * helpers can check progress from other components. Results go out as local broadcasts carrying
 * the filename, playlist id or status name. A loaded or expanded playlist is kept in a static
 * field that later EXPAND and SAVE requests read, so a load or setLoadedPlaylist call must come
 * before them. Cancel intents are caught in onStartCommand on the main thread, which sets flags
 * the worker checks.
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

public class Audioplayer_1596259738_bfc1a85cd7_PlaylistManager
		extends
			IntentService {

	/**
	 * Also the base of BROADCAST_PREFIX, so actions and broadcasts share one namespace;
	 * getActionPrefix exposes it to other components.
	 */
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_bfc1a85cd7.PlaylistManager.";
	private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX
			+ "action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX
			+ "action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX
			+ "action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX
			+ "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";

	/**
	 * Added to every outgoing broadcast, so receivers' filters must include this category.
	 */
	private static final String INTENT_CATEGORY = "android.intent.category.DEFAULT";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX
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

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// Used for checking the status of the playlist manager from other
	// components
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_bfc1a85cd7.PlaylistManager";
	/**
	 * The single key setStatus writes the status name under and readStatus reads back.
	 */
	private static final String STATUS_PREF_KEY = "STATUS";

	private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives this service instance, which stops once its queue is empty;
	 * EXPAND and SAVE read it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Replaced on every load and save, so a cancel or onDestroy acts on whichever loader ran last.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never reset, so every later request handled by this same
	 * instance sees it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// The local broadcast manager is used for all broadcasts
		// within the application
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Builds a LOAD intent. Assumes filename has already been validated
	 * */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = null;

		intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Audioplayer_1596259738_bfc1a85cd7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist (it needs maxAge > 0), so a load
		// built here never reports STALE.
		intent.putExtra(EXTRA_MAX_AGE, 0L);

		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// All set, now try to load the playlist from the SD card
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to 86400000 ms (24 hours) when the extra is absent.
				final long maxPlaylistAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE, 86400000L);

				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename,
							maxPlaylistAgeMillis);

					// Cancellation is checked first, so even a playlist that did load is dropped
					// and reported as an error with CANCELLED_LOADING.
					if (cancelled
							|| (playlistFile != null && playlistFile
									.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING when the loader reported cancel or
						// failure without throwing.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(INTENT_CATEGORY);
						notLoadedIntent
								.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				// EXPAND works on the static playlist; with none loaded it reports ERROR_EXPANDING
				// with no filename or id.
				Playlist playlist = loadedPlaylist;

				if (playlist != null) {
					// We'll broadcast this playlist ID if anything goes awry
					String fileId = playlist.id;

					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off whatever the flag says; a null filename
					// still reads the flag, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpand = ("".equals(filename)) ? false
							: intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id,
									playlist.title);
							if (expander != null) {
								final String[] files = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypesStrings = resources
										.getStringArray(trackTypesResId);
								// The expander was built with only the id and title, so the
								// remaining settings are copied over from the source playlist.
								expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
								expander.category = playlist.category;
								expander.description = playlist.description;
								expander.playlistCacheEnabled = playlist.playlistCacheEnabled;
								expandedPlaylist = expander.expand(files,
										titles, descriptions,
										trackTypesStrings)
										.build();
							}
						}
					}

					// Checked after build so that a cancel during expand is reported with the
					// id captured before expanding.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, fileId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told before the broadcast, and broadcastPlaylistExpanded
						// also replaces the static playlist with the expanded one.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						broadcastPlaylistExpanded(expandedPlaylist);

						// Saving runs within the same request, so the status goes EXPANDED, then
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, fileId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// SAVE writes the static playlist; with none loaded, or with no filename,
				// savePlaylist reports ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				// handled by onStartCommand
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise it maps the stored name back to
	 * its enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(STATUS_PREF_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * These helpers read the stored status, not the field, so callers need only a context and not
	 * a running service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent != null ? intent.getAction() : null;
		// Runs on the main thread as soon as the intent arrives, before it is queued, so it can
		// reach a load or expand already in progress.
		if (ACTION_CANCEL_PLAYLIST.equals(action)) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed to super, which queues it; onHandleIntent then does
		// nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress keeps its loader, because during saving playlistFile is the save
		// loader; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	public Audioplayer_1596259738_bfc1a85cd7_PlaylistManager() {
		// The name is passed to IntentService for its worker thread.
		super("Audioplayer_1596259738_bfc1a85cd7_PlaylistManager");
	}

	// reads a playlist from disk, unless it is older than maxAge
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before load, so time spent loading does not count toward the
				// age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled()
						|| playlistFile.hasFailed()) {
					playlist = null;
				} else {
					long age = now
							- playlistFile.savedAt;
					// With maxAge 86400000 and a file saved 25 hours ago, age is 90000000, which
					// is more than maxAge, so the result is STALE; a savedAt in the future gives a
					// negative age and is STALE too.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch, since FileNotFoundException
				// is a subclass of IOException.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null)
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// A fresh loader wrapping the playlist replaces playlistFile, so onDestroy's SAVING
			// check protects this one.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Every status change passes through here, so the field and the stored value stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_PREF_KEY, status);
	}

	private void persistStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefKey, status.name());
				// commit writes synchronously, so the value is stored by the time setStatus
				// returns and the static helpers read it.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent loadedIntent = new Intent();
			loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			loadedIntent.addCategory(INTENT_CATEGORY);
			// The static playlist and AudioService are updated before the broadcast goes out, so
			// receivers calling getLoadedPlaylist get the new one.
			loadedPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(INTENT_CATEGORY);
			loadedPlaylist = expandedPlaylist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
					expandedPlaylist.id);
			broadcastManager.sendBroadcast(expandedIntent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(INTENT_CATEGORY);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}

	/**
	 * The current status name is always included; the filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(INTENT_CATEGORY);
		errorIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}
}
