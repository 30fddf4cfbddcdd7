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
 * Handles one intent at a time on the IntentService worker thread. Each step's status is written
 * to preferences so the static getStatus can read it from other components. Results go out as
 * local broadcasts.
 */
public class Audioplayer_1596259738_2fc37ded7d_PlaylistManager
       extends IntentService {
	
	private static final String PACKAGE_NAME =
	        "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_2fc37ded7d.";
	
	private static final String PREFERENCES = PACKAGE_NAME + "PlaylistManager";
	
	private static final String ACTION_CANCEL = PACKAGE_NAME + "PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD = PACKAGE_NAME + "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_NAME + "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_NAME + "PlaylistManager.action.SAVE";
	private static final String BROADCAST_NOT_LOADED =
	        PACKAGE_NAME + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_LOADED =
	        PACKAGE_NAME + "PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_EXPANDED =
	        PACKAGE_NAME + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_SAVED =
	        PACKAGE_NAME + "PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR =
	        PACKAGE_NAME + "PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String PREFERENCE_STATUS = "STATUS";
	
	/**
	 * This is static so it outlives each service instance. It is replaced by a successful load or
	 * expand, or by setCurrentPlaylist, and is read by expand and save.
	 */
	private static Playlist currentPlaylist;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Volatile because onStartCommand sets these fields on the main thread while onHandleIntent
	 * reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	/*
	 * Creates an intent that loads the given playlist file regardless of its age.
	 */
	static Intent createLoadIntent(Context context,
								   String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_2fc37ded7d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// loadPlaylist checks the age only when maxAge is positive, so 0 turns the check off.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // don't use the age of the file as criterion for reloading it
		return intent;
	}
	
	/**
	 * Loads the playlist from the given file, unless the file's timestamp
	 * is more than maxAge milliseconds away from now (when maxAge is positive).
	 * 
	 * @return the loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				
				// This local shadows the field. When open was cancelled or failed, no status is
				// set here, so it stays LOADING from the caller, and null is returned.
				boolean cancelled = loader.isCancelled() || loader.hasFailed();
				if (!cancelled) {
					long age = now - loader.savedAt;
					
					// With a maxAge of one day (86,400,000 ms), a file stamped 25 hours ago has an
					// age of 90,000,000 ms, so it is STALE and not loaded. A negative age means
					// the timestamp is in the future.
					if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
						// The file is older than maxAge or dated in the future.
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);  // playlist is fresh
					}
				}
				
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}
	
	/**
	 * Gets the current status of the manager. The information is stored in
	 * preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		// first assume the status is unknown
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// see if there is a preference we can read the status from
		SharedPreferences prefs =
		        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains(PREFERENCE_STATUS)) {
				
				// if it exists, use its value as the status
				String statusString = prefs.getString(
				        PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not the name of
				// a constant.
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		
		return status;
	}
	
	/**
	 * Returns the action prefix for intents sent by this service.
	 */
	public static String getActionPrefix() {
		// The action and broadcast names above all start with this prefix, so receivers can match
		// on it.
		return PACKAGE_NAME + "PlaylistManager.";
	}
	
	/**
	 * Checks whether the playlist manager is in the middle of expanding.
	 * 
	 * @return true if the manager is expanding a playlist, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the last persisted status, so it can report a step left by an instance that
		// has since stopped.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks whether the playlist manager is in the middle of loading or 
	 * expanding a playlist.
	 * 
	 * @return true if the manager is doing either of the actions above,
	 * false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks whether the playlist manager is in the middle of saving or 
	 * expanding a playlist.
	 * 
	 * @return true if the manager is doing either of the actions above,
	 * false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Makes the specified playlist the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1596259738_2fc37ded7d_PlaylistManager.currentPlaylist = playlist;
	}
	
	public Audioplayer_1596259738_2fc37ded7d_PlaylistManager() {
		super("Audioplayer_1596259738_2fc37ded7d_PlaylistManager");
	}
	
	/**
	 * Saves the specified playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty argument is reported as ERROR_SAVING by broadcast, not by an exception.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// The loader field is reused for saving; onDestroy skips cancelling it while the status is
		// SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError(filename, null);  // no playlist id
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// cancel any play list loading or expanding operation running at this time
		if ((status != PlaylistStatus.SAVING) && (loader != null) &&
		    (loader.isPending() || loader.isRunning())) {
			// This is skipped while SAVING, because the loader then holds a save rather than a
			// load.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is set first, so each failure below overwrites it with its own status.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);  // no playlist id
				return;
			}
			
			// When the extra is absent, files older than one day are refused. createLoadIntent
			// always sends 0.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);  // one day
			
			// load the playlist
			Playlist playList = loadPlaylist(filename, maxAge);
			
			// don't broadcast any loaded message if cancelled
			boolean loaded = true;
			// This runs after loadPlaylist, so no loaded broadcast goes out for a cancelled load.
			if (cancelled || (loader != null && loader.isCancelled()) ||
			    (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				loaded = false;
				broadcastError(filename, null);  // no playlist id
			}
			
			if (!loaded) {
				return;
			}
			
			// The status carried here is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when open
			// was cancelled or failed.
			if (playList == null) {
				Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_NOT_LOADED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra(EXTRA_STATUS, status.name());
				loadedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(loadedIntent);
				
			} else {
				if (playList != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// currentPlaylist is set before the broadcast, so receivers that call
					// getCurrentPlaylist see the new playlist.
					currentPlaylist = playList;
					AudioService.onPlaylistLoaded(playList);
					
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playList.id);
					
					broadcastManager.sendBroadcast(loadedIntent);
				}
			}
			
			
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion needs an earlier load or setCurrentPlaylist, because it works on the
			// stored playlist.
			Playlist rawPlaylist = currentPlaylist;
			if (rawPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);  // no filename and no playlist id
				return;
			}
			
			String playListId = rawPlaylist.id;
			// These ids default to 0, which is not a valid resource id, so the caller must supply
			// all four.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
			boolean save = (!"".equals(filename)) && (
			        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			
			// expand the playlist
			
			final Playlist expanded;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				expanded = null;
				broadcastError(null, rawPlaylist.id);  // no filename
				return;
				
			} else if (rawPlaylist == null) {
				expanded = null;
				
			} else {
				Resources resources = getResources();
				if (resources == null) {
					expanded = null;
				} else if ((expander = new Playlist.PlaylistExpander(
						rawPlaylist.id, rawPlaylist.title)) == null) {
					expanded = null;
				} else {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					
					Playlist.PlaylistExpander playlistExpander = expander;
					playlistExpander.description = rawPlaylist.description;
					playlistExpander.imageUrl = rawPlaylist.imageUrl;
					playlistExpander.author = rawPlaylist.author;
					playlistExpander.metadataCacheEnabled = rawPlaylist.metadataCacheEnabled;
					
					expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
				}
			}
			
			// This check comes before the null test, so a cancelled expansion reports
			// CANCELLED_EXPANDING instead of ERROR_EXPANDING.
			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playListId);  // no filename
				
			} else if (expanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playListId);  // no filename
				
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is given the expanded playlist; the broadcast carries its id.
				AudioService.onPlaylistExpanded(expanded);
				
				// expanded is known to be non-null at this point
				Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_EXPANDED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// The playlist is replaced before the broadcast and before saving, so receivers
				// and the saved file both get the expanded playlist.
				currentPlaylist = expanded;
				
				loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
				
				broadcastManager.sendBroadcast(loadedIntent);
				
				if (save) {
					savePlaylist(expanded, filename);
				}
			}
			
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			Playlist playList = currentPlaylist;
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playList, filename);
			
		} else if (ACTION_CANCEL.equals(action)) {
			// handled in onStartCommand
		}
	}
	
	/**
	 * This runs on the main thread while the worker may be busy, so a cancel can reach a load or
	 * expansion in progress. The CANCEL intent is still queued and does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// on a cancellation request, cancel loading and expanding
		// and stop the service
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * The field is read by onDestroy and the broadcasts; the preference is read by the static
	 * checks.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		saveStatus(PREFERENCE_STATUS, status);
	}
	
	/**
	 * Notifies any interested components that a playlist has been saved to
	 * the given file.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_SAVED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		loadedIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(loadedIntent);
	}
	
	/**
	 * Notifies any interested components that an error happened. Null values
	 * are left out of the broadcast.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status must be set before calling this, since it tells receivers which operation
		// failed and how.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * Returns the current playlist, or null if there is none.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
