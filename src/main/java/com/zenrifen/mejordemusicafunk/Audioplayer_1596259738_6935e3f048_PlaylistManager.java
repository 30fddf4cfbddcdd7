/*
 * Background service that loads a playlist file, expands the loaded playlist from string-array
 * resources, and saves it back, each step requested by an intent action and run one at a time on
 * the IntentService worker thread. Every step writes its status both to a volatile field and to
 * private SharedPreferences, so other components can poll it through the static helpers without
 * binding to the service. Results go out as local broadcasts. The last loaded or expanded playlist
 * sits in a static field that the expand and save actions read. A cancel intent is handled on the
 * main thread in onStartCommand, so it can reach work the worker thread is still running.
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

public class Audioplayer_1596259738_6935e3f048_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_6935e3f048.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_6935e3f048.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, read and cancel the
	 * loader and expander that onHandleIntent creates on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent and never reset in this class, so every later load or expand on this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Status of the current step; broadcasts read it for EXTRA_STATUS, while other components read
	 * the stored copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared by all instances and by callers of the static accessors; an expand
	 * or save request works on whatever an earlier load or expand left here.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Sets a max age of 0, which loadPlaylist treats as no age limit, unlike the default
	 * onHandleIntent applies when the extra is absent.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_6935e3f048_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	public Audioplayer_1596259738_6935e3f048_PlaylistManager() {
		super("Audioplayer_1596259738_6935e3f048_PlaylistManager");
	}

	/**
	 * Every status change goes through here so the field and the stored preference stay equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}

	/**
	 * Returns the playlist only after a successful load that is fresh enough, otherwise null. If
	 * the loader is cancelled or reports failure, it returns null without changing the status,
	 * which stays LOADING. Example: maxAgeMillis 3600000 with savedAt two hours before now gives
	 * ageMillis 7200000, so the status becomes STALE and null is returned; with maxAgeMillis 0 the
	 * age check is skipped.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();

		Playlist playlistToLoad = null;

		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, playlistFileName);
				if (playlistLoader.isCancelled() ||
						playlistLoader.hasFailed()) {
					return playlistToLoad;  // still null
				}
				long ageMillis = now - playlistLoader.savedAt;
				// A positive max age rejects playlists that are too old or dated in the future
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlistToLoad;  // still null
				}
				playlistToLoad = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlistToLoad;
	}

	/**
	 * Saves only with a non-null playlist and a non-empty file name. Success sets SAVED and sends
	 * a saved broadcast; bad input or an IOException sets ERROR_SAVING and sends an error
	 * broadcast with the file name.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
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

	private void broadcastPlaylistSaved(String playlistFileName) {
		Intent in = new Intent();
		in.setAction(BROADCAST_PLAYLIST_SAVED);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra(EXTRA_FILENAME, playlistFileName);
		broadcastManager.sendBroadcast(in);
	}

	/**
	 * Carries the current status name so receivers can tell which step failed; the file name and
	 * playlist id are added only when known.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent in = new Intent();
		in.setAction(BROADCAST_ERROR);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			in.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null) {
			in.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(in);
	}

	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Reads the stored status, so the answer reflects the last step recorded by any instance and
	 * survives the service being destroyed; UNKNOWN when nothing is stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String statusName = null;
			if (prefs.contains(PREF_STATUS)) {
				statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before onHandleIntent runs, since every result path sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled when the service is destroyed, but loading and
		// expanding are.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here because onHandleIntent takes intents one at a time and would see this
			// one only after the current work ends. The loader and expander are signalled and the
			// service is stopped.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty file name fails at once with ERROR_LOADING, and no load is
				// attempted.
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFileName, maxPlaylistAgeMillis);
					// Cancellation is checked before the result, so a playlist that finished
					// loading during a cancel is discarded and reported as CANCELLED_LOADING.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored and handed to AudioService before the broadcast, so receivers
							// calling getLoadedPlaylist find it.
							setLoadedPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: NOT_FOUND, STALE, ERROR_LOADING, or LOADING when
						// the loader failed without an exception.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Expanding needs the playlist in the static field; without one the branch ends in
				// ERROR_EXPANDING with neither a file name nor an id.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getLoadedPlaylist();
				if (playlist != null) {
					String playlistID = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// Needs the flag and a file name that is not empty; a null name passes here,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean save = !"".equals(playlistFileName) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								String[] urls = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								// Metadata not passed to the expander's constructor is copied from
								// the loaded playlist so the expanded one keeps it.
								playlistExpander.description = playlist.description;
								playlistExpander.category = playlist.category;
								playlistExpander.author = playlist.author;
								playlistExpander.metadataCacheEnabled = playlist.metadataCacheEnabled;
								expandedPlaylist = playlistExpander.expand(urls, titles, descriptions, types).build();
							}
						}
					}
					// As in the load branch, cancellation wins over any result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later save or
							// expand uses it.
							setLoadedPlaylist(expandedPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the expanded broadcast, so receivers hear of the expansion
						// before the status moves to SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, playlistFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If nothing has been loaded, this is null and savePlaylist reports ERROR_SAVING.
				final Playlist playlist = getLoadedPlaylist();
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

}
