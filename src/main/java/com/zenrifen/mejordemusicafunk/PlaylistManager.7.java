/*
 * Loads, expands and saves a playlist on the IntentService worker thread and reports each result
 * as a local broadcast. Progress is kept as a PlaylistStatus, both in a volatile field and in
 * shared preferences, so other components can poll it through getStatus, isLoading, isSaving and
 * isExpanding. The last loaded or expanded playlist sits in the static currentPlaylist, which
 * EXPAND and SAVE read, so a load or setCurrentPlaylist call has to come before them. Cancel
 * intents are caught in onStartCommand on the main thread, which flags the running loader or
 * expander while onHandleIntent keeps running on the worker thread; once set, the cancelled flag
 * stays set for the life of this service instance.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous work
 * in a service on a separate handler thread.
 */
public class PlaylistManager extends IntentService {
	/**
	 * Command actions and extras use different prefixes; senders outside this class can get the
	 * action prefix from getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_88131263d6.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Broadcasts share the action prefix, but their "broadcast." segment keeps them from matching
	 * the "action." command names.
	 */
	public static final String BROADCAST_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_88131263d6.PlaylistManager.";

	private static final String INTENT_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String INTENT_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String INTENT_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String INTENT_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String INTENT_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String INTENT_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String INTENT_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String INTENT_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String INTENT_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	public static final String PLAYLIST_LOADED =
			BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_SAVED =
			BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR =
			BROADCAST_PREFIX + "broadcast.ERROR";
	public static final String PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Static so it outlives a single service instance: an IntentService stops itself when its
	 * queue drains, and a later EXPAND or SAVE still needs the playlist that an earlier LOAD
	 * produced.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	private static final String STATUS_PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_88131263d6.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	public PlaylistManager() {
		super("Audioplayer_1596259738_88131263d6_PlaylistManager");
	}

	/**
	 * Because load applies its age check only when the maximum age is above 0, a value of 0 never
	 * yields STALE.
	 */
	static Intent loadIntent(Context c, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, c, PlaylistManager.class);
		i.putExtra(INTENT_FILENAME, filename);
		
		// Instruct service to load file irrespective of its age
		i.putExtra(INTENT_MAX_AGE_MILLISECS, 0l);
		return i;
	}
	
	/**
	 * Opens the file to read its timestamp before parsing, so a stale file is never parsed.
	 * Example: with a 24-hour maximum (86,400,000 ms) and a file stamped 25 hours ago, the age is
	 * 90,000,000 ms, so the status becomes STALE and null is returned. A timestamp in the future
	 * gives a negative age and also counts as stale.
	 */
	private Playlist load(String filename, long maxFileAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader(); 
		if(loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// If open reports the loader as cancelled or failed, null is returned and the
				// status stays LOADING, as onHandleIntent set it.
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long loadTimeMillis = loader.timestampMillis;
					long fileAgeMillis = now - loadTimeMillis;
					if(maxFileAgeMillis > 0 && (fileAgeMillis < 0 ||
							fileAgeMillis > maxFileAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status so callers can check progress without binding to the service; the
	 * status is UNKNOWN when nothing has been stored yet. Enum valueOf throws
	 * IllegalArgumentException for a stored string that names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		String statusString = PlaylistStatus.UNKNOWN.name();
		SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
				STATUS_PREFS_NAME, 0);
		
		if(statusPrefs != null && statusPrefs.contains(STATUS_KEY)) {
			statusString = statusPrefs.getString(STATUS_KEY, statusString);
		}
		return PlaylistStatus.valueOf(statusString);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING plus an error broadcast.
	 * Otherwise a new loader wraps the playlist and replaces the loader field, so onStartCommand
	 * can reach it, while onDestroy leaves it alone during SAVING.
	 */
	private void save(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) {
				return;
			} 
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * commit writes the preference synchronously, so a getStatus call made after this returns sees
	 * the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(INTENT_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_NAME, 0);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra carries the current status name, so setStatus has to run before this is
	 * called. Filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(INTENT_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(INTENT_FILENAME, filename);
		}
		if(playlistID != null) {
			broadcastIntent.putExtra(INTENT_PLAYLIST_ID, playlistID);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here, before any intent is handled, because every broadcast method uses it; only
		// receivers registered with LocalBroadcastManager in this process get the broadcasts.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish writing its file; a loader that is loading, or an
		// expander that is preparing or expanding, is marked cancelled.
		if(status != PlaylistStatus.SAVING && loader != null) {
			if(loader.isLoading() || loader.isSaving()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
			}
		}
		if(expander != null && (expander.isPreparing() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent i) {
		if(i != null) {
			final String action = i.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = i.getStringExtra(INTENT_FILENAME);
				
				// Missing extra means a 24-hour limit (86,400,000 ms); loadIntent always sends 0
				// instead.
				long maxFileAgeMillis = i.getLongExtra(INTENT_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000l); // default to 24 hours
				
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = load(filename, maxFileAgeMillis); 
					// Checked after load returns, so a playlist that loaded fully is still thrown
					// away if a cancel arrived meanwhile, or if an expander left over from an
					// earlier EXPAND in this instance is cancelled.
					if(cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(loadedPlaylist != null) {
						if(loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before notifying AudioService and receivers so that
							// getCurrentPlaylist already returns the new playlist when they react.
							currentPlaylist = loadedPlaylist;
							AudioService.onPlaylistLoaded(loadedPlaylist);
							broadcastIntent.putExtra(INTENT_FILENAME, filename);
							broadcastIntent.putExtra(INTENT_PLAYLIST_ID, loadedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached for STALE, NOT_FOUND or ERROR_LOADING, or with LOADING still set
						// when the loader's open failed or was cancelled.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(INTENT_STATUS, status.name());
						broadcastIntent.putExtra(INTENT_FILENAME, filename);			
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND builds on the static playlist; with none loaded it reports
				// ERROR_EXPANDING with no filename or ID.
				Playlist basePlaylist = currentPlaylist;
				if(basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistID = basePlaylist.id;
					Playlist playlist = null;

					// Resource ID of array of expanded playlist file names/URLs, titles,
					// descriptions, and track types
					int filesResId = i.getIntExtra(INTENT_FILES_RES_ID, 0);
					int titlesResId = i.getIntExtra(INTENT_TITLES_RES_ID, 0);
					int descriptionsResId = i.getIntExtra(INTENT_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = i.getIntExtra(INTENT_TRACK_TYPES_RES_ID, 0);

					String filename = i.getStringExtra(INTENT_FILENAME);
					// A null filename passes this check because "".equals(null) is false; save
					// then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							i.getBooleanExtra(INTENT_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion returns before any resources are
					// read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						playlist = null;
						return;
					} else if(basePlaylist != null) {
						Resources res = getResources();
						if(res != null) {
							expander = new Playlist.PlaylistExpander(basePlaylist.id,
									basePlaylist.title);
							
							if(expander != null) {
								final String[] expandedFiles = res.getStringArray(filesResId);
								final String[] expandedTitles = res.getStringArray(titlesResId);
								final String[] expandedDescriptions = res.getStringArray(descriptionsResId);
								final String[] expandedTypes = res.getStringArray(trackTypesResId);

								// Metadata comes from the base playlist; the four resource arrays
								// go to expand in matching order: files, titles, descriptions,
								// types.
								Playlist.PlaylistExpander currentExpander = expander;
								currentExpander.creator = basePlaylist.creator;
								currentExpander.info = basePlaylist.info;
								currentExpander.annotation = basePlaylist.annotation;
								currentExpander.image = basePlaylist.image;
								playlist = currentExpander.expand(expandedFiles, expandedTitles, 
										expandedDescriptions, expandedTypes).build();
							}
						}
					}

					// A cancel that reaches the expander during expand wins even when a playlist
					// was built.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						 // Status becomes EXPANDED first, and currentPlaylist is replaced, so a
						 // later SAVE writes the expanded playlist.
						 AudioService.onPlaylistExpanded(playlist);
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(INTENT_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// save sets its own SAVING, SAVED or ERROR_SAVING status, which overwrites
						// EXPANDED.
						if(saveAfterExpanding) {
							save(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			} else if(ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; with no playlist loaded, save reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = i.getStringExtra(INTENT_FILENAME);
				save(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a cancel reaches a loader or
			// expander that the worker thread is still running. stopSelf without a start ID asks
			// the service to stop even while other intents are queued.
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The base call still queues the cancel intent for onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
