/*
 * Background worker that loads, expands and saves the shared playlist one intent at a time and
 * reports each outcome through local broadcasts. The progress of each request is kept as a
 * PlaylistStatus in a volatile field and also in private SharedPreferences, so static helpers such
 * as isLoading can check it from other components. The loaded or expanded playlist is held in the
 * static currentPlaylist, which later EXPAND and SAVE requests read, so a LOAD normally has to
 * come first. CANCEL is handled in onStartCommand, which marks the running loader and expander and
 * stops the service.
 */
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

public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts share this prefix, but extras use the shorter EXTRA_PREFIX below, so
	 * receivers must use these constants rather than build names from a single prefix.
	 */
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f571888323.PlaylistManager.";

	/**
	 * Name of the SharedPreferences file whose STATUS entry is written by saveStatus and read by
	 * readStatus.
	 */
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_f571888323.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * These are sent only through LocalBroadcastManager, so they reach receivers registered in
	 * this process.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private LocalBroadcastManager broadcaster;

	/**
	 * Static, so it outlives each service instance: an IntentService stops once its queue is
	 * empty, and the next EXPAND or SAVE still finds the playlist here.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set by setStatus on the worker thread and read in onDestroy and in broadcasts; volatile
	 * makes the latest value visible across threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so every LOAD or EXPAND handled by this
	 * instance afterwards reports cancellation.
	 */
	private volatile boolean cancelled;

	private static final String STATUS_KEY = "STATUS";

	public AudioplayerPlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Audioplayer_1596259738_f571888323_PlaylistManager");
	}

	/**
	 * A max age of zero turns off the staleness check in loadPlaylist, so a saved copy is read
	 * whatever its timestamp. Without this extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Opens the file first to learn its timestamp and reads the playlist only if that copy is
	 * recent enough. The loader is kept in the field so a CANCEL on another thread can mark it
	 * cancelled mid-load. A cancelled or failed open returns null and leaves the status unchanged,
	 * normally LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before open, so time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					playlist = null;
				} else {
					long age = now-loader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 90000000 ms old, the result is
					// STALE and null. A timestamp in the future gives a negative age and is also
					// stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a loader that wraps it and sends PLAYLIST_SAVED on success. A
	 * null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
	 * broadcast that carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				saved = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Returns the status last committed by any instance, or UNKNOWN when no entry exists. Enum
	 * valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPref != null && statusPref.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(statusPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving, so a caller polling either
		// one sees an expansion in progress.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Updates the in-memory status used by broadcasts and saves it with a synchronous commit, so
	 * readStatus elsewhere sees it before the next step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// save status
		saveStatus(STATUS_KEY, status);
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPref != null) {
			SharedPreferences.Editor editor = statusPref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * EXTRA_STATUS carries the status at send time, so callers set the failure status first. The
	 * filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before any intent is handled, because every broadcast path uses it without a
		// null check.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a write in progress is not interrupted;
		// otherwise a pending or running loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; createLoadIntent always passes 0,
				// which turns off the age check.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading, so a CANCEL that arrives during
					// loadPlaylist turns even a successful read into CANCELLED_LOADING.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// playlist was loaded successfully
								Intent returnIntent = new Intent();
								returnIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set and handed to AudioService before the
								// broadcast is sent, so receivers of PLAYLIST_LOADED can already
								// read it.
								currentPlaylist = playlist;
								AudioService.loadPlaylist(playlist);
								returnIntent.putExtra(EXTRA_FILENAME, filename);
								returnIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(returnIntent);
							}
						} else {
							// playlist wasn't loaded successfully, broadcast
							// status so listeners can do something about it
							Intent returnIntent = new Intent();
							returnIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist left, for example STALE or
							// NOT_FOUND, or still LOADING when the loader reported failure.
							returnIntent.putExtra(EXTRA_STATUS, status.name());
							returnIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(returnIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static playlist left by an earlier LOAD; if there is
				// none, it ends at once in ERROR_EXPANDING.
				final Playlist inputPlaylist = currentPlaylist;
				String playlistId = null;
				Playlist outputPlaylist = null;
				if (inputPlaylist != null) {
					playlistId = inputPlaylist.id;
					// A missing resource extra defaults to 0, and getStringArray rejects that id
					// with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so save can be true with no
					// filename; savePlaylist then reports ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
					} else {
						if (inputPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// Stored in the field before the slow work starts, so a CANCEL or
								// onDestroy can cancel it.
								expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descResId);
									String[] types = resources.getStringArray(typesResId);
									expander.author = inputPlaylist.author;
									expander.link = inputPlaylist.link;
									expander.artworkUrl = inputPlaylist.artworkUrl;
									expander.copyright = inputPlaylist.copyright;
									outputPlaylist = expander.addTracks(files, titles, descriptions, types).build();
								}
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported when the cancelled flag was found set
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (outputPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The old playlist is unloaded from AudioService, and the expanded one
						// replaces currentPlaylist. Unlike LOAD, this path does not pass the new
						// playlist to AudioService.loadPlaylist.
						AudioService.unloadPlaylist(inputPlaylist);
						if (outputPlaylist != null) {
							Intent returnIntent = new Intent();
							returnIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = outputPlaylist;
							returnIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
							broadcaster.sendBroadcast(returnIntent);
						}
						if (save) {
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then to SAVED or ERROR_SAVING.
							savePlaylist(outputPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Writes whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING
				// inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// this action is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker thread, so this flag and the loader and expander marks are how a cancel
				// reaches work in progress.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any loader or expander that is still
				// pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent still goes to super, so it is also queued for onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
