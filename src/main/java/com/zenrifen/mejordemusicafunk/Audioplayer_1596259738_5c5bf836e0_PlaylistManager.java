/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND builds a new playlist from the last one plus four string-array
 * resources, and SAVE writes the last playlist to a file. Each step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and its helpers. The static lastPlaylist passes playlists between jobs: a successful
 * load or expand stores it, and EXPAND and SAVE read it. CANCEL is acted on in onStartCommand on
 * the main thread by setting a flag and cancelling the current loader or expander, which the
 * worker checks after its blocking call returns.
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

/** Service that loads a playlist from a local file, expands it with the tracks
 * from resource arrays or saves it, and notifies listeners via local broadcasts when
 * a task is completed or an error occurs.
 *
 */
public class Audioplayer_1596259738_5c5bf836e0_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives each service instance; a later EXPAND or SAVE intent, possibly handled
	 * by a new instance, reads what the last LOAD or EXPAND stored here.
	 */
	private static Playlist lastPlaylist; // shared between instances
	

	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5c5bf836e0.PlaylistManager.";
	}

	static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	
	/**
	 * Used only when a LOAD intent lacks EXTRA_MAX_AGE_MILLISECS; createLoadIntent passes 0
	 * instead, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;  // 1 day
	
	
	/**
	 * Volatile because onStartCommand and onDestroy read and write these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent; once set, LOAD and EXPAND jobs handled afterwards by this instance
	 * report cancellation instead of a result.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1596259738_5c5bf836e0_PlaylistManager() {
		super(Audioplayer_1596259738_5c5bf836e0_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Reads the status last committed by setStatus; a missing key yields UNKNOWN, and valueOf
	 * needs the stored string to be an exact PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5c5bf836e0.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These helpers read the persisted value, so they work from any component with a Context, even
	 * when no service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Sets the last loaded or expanded playlist.
	 * 
	 * @param playlist The loaded playlist
	 */
	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}
	
	/**
	 * Max age 0 makes loadPlaylist skip the staleness check and accept a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_5c5bf836e0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left running; only a running or pending load is marked cancelled,
		// while a live expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null) {
				if (fileTask.isRunning() || fileTask.isPending()) {
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			// Load the playlist from a local file and broadcast it
			if (ACTION_LOAD.equals(action)) {
				// Status is published before any work so isLoadingOrExpanding reports true while
				// the file is read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);


					// do not send broadcasts if the service, the loader or the expander was cancelled
					if (cancelled 
							|| (fileTask != null && fileTask.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						// Overrides whatever status loadPlaylist set, such as FRESH or STALE, and
						// reports the cancel through BROADCAST_ERROR with the filename.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					}
					else {
						// The broadcast carries the status loadPlaylist chose, such as STALE,
						// NOT_FOUND or ERROR_LOADING, in EXTRA_STATUS.
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			
			// Expand the last loaded playlist with the tracks from the given resource arrays
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// Can't expand without a loaded playlist.
				Playlist currentPlaylist = lastPlaylist;
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = currentPlaylist.id;
				
				// Missing resource ids default to 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this check; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				// cancelled becomes true when a CANCEL action arrives
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}
				else if (currentPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// The expander is seeded with the current playlist's id and title and then
						// given its author, image, category and cache flag.
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							expander.author = currentPlaylist.author;
							expander.imageUrl = currentPlaylist.imageUrl;
							expander.category = currentPlaylist.category;
							expander.metadataCacheEnabled  = currentPlaylist.metadataCacheEnabled;

							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// the expander itself may have been cancelled meanwhile
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before listeners are broadcast;
					// broadcastPlaylistExpanded also replaces lastPlaylist, so a following save or
					// expand uses the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					if (saveAfterExpanding) {
						// Saving runs inline on the same worker thread, so its SAVED or
						// ERROR_SAVING status replaces EXPANDED.
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}

			// Save the last playlist to a local file
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever the last load or expand stored; a null playlist or a null or
				// empty filename ends in ERROR_SAVING.
				Playlist currentPlaylist = lastPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			
			// Cancelling is handled in onStartCommand
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}
		

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread as soon as the intent arrives, while the worker may
				// still be inside a load or expand.
				cancelled = true;
				if (fileTask != null) {
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super queues the intent for onHandleIntent, CANCEL intents included, where they do
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Keeps the in-memory status, which the broadcast extras use, and the persisted one in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_5c5bf836e0.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		fileTask = new Playlist.PlaylistLoader();
		if (fileTask != null) {
			try {
				
				// Time is taken before loading, so the age is measured from the start of the load.
				long lastModified = System.currentTimeMillis();
				fileTask.load(this, filename);
				
				// stop if loading was cancelled or interrupted
				if (fileTask.isCancelled() || fileTask.hasFailed()) {
					return playlist;
				}
				
				long ageMillis = lastModified - fileTask.savedAt;
				// With the default max age of 86,400,000 ms, a file saved two days earlier has an
				// age near 172,800,000 ms and is STALE; a savedAt later than now gives a negative
				// age and is also STALE; a max age of 0 or less skips both checks.
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// The playlist is built only after the file passed the cancel, failure and age
				// checks.
				playlist = fileTask.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
			catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND and other I/O errors ERROR_LOADING; both return
				// null.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Success returns early; a null playlist, a null or empty filename, or an IOException all
		// fall through to ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// fileTask is replaced by a loader wrapping the playlist, which onDestroy leaves alone
			// while status is SAVING.
			fileTask = new Playlist.PlaylistLoader(playlist);
			if (fileTask != null) {
				try {
					fileTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// lastPlaylist is set and AudioService notified before sending, so a receiver calling
		// getLastPlaylist gets this playlist.
		lastPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status here is the one loadPlaylist set.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		lastPlaylist = playlist;
		
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failure kinds apart by EXTRA_STATUS; filename and playlist id are added
		// only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
}
