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

/** Service class to manage PLaylist objects outside the Activity
 * 
 */
public class Audioplayer_1596259739_988afe7f36_PlaylistManager extends IntentService {
	// Stores the current Playlist for use upon return to the activity
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
	 * cancelled while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	// ---------------- IntentService impl for worker thread ------------------
	
	/**
	 * Creates an IntentService with a default name for the worker thread.
	 */
	public Audioplayer_1596259739_988afe7f36_PlaylistManager() {
		super("Audioplayer_1596259739_988afe7f36_PlaylistManager"); // Used to name the worker thread, important only for debugging.
	}
	
	/** Constructs an explicit Intent to be fired by the client Activity,
	 * meant to load a Playlist in the service's worker thread so as
	 * not to block the UI. The Playlist file is accepted at any age.
	 * @param filename The serialised Playlist file name.
	 * 
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1596259739_988afe7f36_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 makes loadPlaylist accept any file age. Without this extra, onHandleIntent falls back
		// to 86400000 ms, which is one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** Loads a serialised Playlist object using the Playlist.PlaylistLoader helper class.
	 * @param filename The serialised Playlist object filename.
	 * @param maxAge The maximum age the serialised file is allowed to be,
	 * or 0 or less for no limit.
	 * @return The deserialised Playlist object, or NULL if the file was not
	 * found or the file was serialised earlier than Now minus maxAge.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		
		try {
			if (playlistFile!= null) {
				// Taken before the read, so time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed read returns null and leaves the status unchanged.
				if ( ! playlistFile.isCancelled() && ! playlistFile.hasFailed()) {
					long age = now - playlistFile.savedAt;
					// With a limit, the file's timestamp must not be in the future. Example:
					// maxAge 86400000 and a file written 2 h earlier gives age 7200000, which is
					// FRESH. A file written 25 h earlier is STALE.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish. Only a load's file operation is marked cancelled here.
		if ( status != PlaylistStatus.SAVING
				&& playlistFile != null && (playlistFile.isPending()
				|| playlistFile.isRunning())) {
			// Interrupt a file operation that is not a save
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			// Interrupt expanding the Playlist
			playlistBuilder.cancel();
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
				// The one-day default applies only to intents without the extra. createLoadIntent
				// always sends 0.
				final long maxAge =  intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel seen through the flag or either helper reports CANCELLED_LOADING,
					// even when a playlist was read.
					if ( ! cancelled
							&& (playlistFile == null || ! playlistFile.isCancelled())
						&& (playlistBuilder == null || ! playlistBuilder.isCancelled())) {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// This local shadows the static field. broadcastPlaylistExpanded later replaces
				// the static, but this still refers to the playlist being expanded.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					// Callers must supply all four array ids. 0 is not a valid resource id.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean autoSave = ! "".equals(filename) 
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else if (currentPlaylist != null) {
						Resources resources = null;
						resources = getResources();
						if (resources != null) {
							playlistBuilder = new Playlist.PlaylistExpander(currentPlaylist.id,
									currentPlaylist.title);
							if (playlistBuilder != null) {
								String [] files = resources.getStringArray(filesResId);
								String [] titles = resources.getStringArray(titlesResId);
								String [] descriptions = 
										resources.getStringArray(descriptionsId);
								String [] trackTypes = 
										resources.getStringArray(trackTypesResId);
								playlistBuilder.metadataCacheEnabled = currentPlaylist.metadataCacheEnabled;
								playlistBuilder.playlistCacheEnabled = currentPlaylist.playlistCacheEnabled;
								playlistBuilder.category = currentPlaylist.category;
								playlistBuilder.description = currentPlaylist.description;
								expandedPlaylist = playlistBuilder.expand(files, titles, descriptions, 
										trackTypes).build();
							}
						}
					}
					// Checked first, so a cancel during building is reported as cancelled even if
					// build() returned a playlist.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// The save runs on the same worker thread after the broadcast, so the
						// status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (autoSave) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds at this moment. A null playlist gives
				// ERROR_SAVING.
				savePlaylist(Audioplayer_1596259739_988afe7f36_PlaylistManager.currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here, cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent takes intents one at a time.
			// A CANCEL queued behind a running load would arrive only after the load ended.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// stopSelf leads to onDestroy, which checks the same helpers again.
				stopSelf();
			}
		}
		// Still queues every intent, CANCEL included, for onHandleIntent, which ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	/** Broadcast a message to notify error, carrying the current status.
	 * @param filename The Playlist file.
	 * @param playlistId The Playlist id.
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
		broadcastManager.sendBroadcast(intent);
	}

	/** Store the PlaylistManager status in the shared preferences.
	 * @param status The PlaylistManagerStatus enum.
	 * @param key Shared preferences key.
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		// Store status so that Activity can find out new status on return
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the shared preferences, so the answer reflects the last stored status even after this
	 * service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			// The stored string must be a PlaylistStatus constant name, or valueOf throws.
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN
					.name()));
		}
		return result;
	}

	/** Sets the status and stores this in the shared preferences so the Activity can
	 * read it upon return.
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(KEY_STATUS, status);
	}
	/** Broadcast a message to notify that a Playlist has been loaded.
	 * @param playlist The Playlist object that was loaded.
	 * @param filename The name for the serialised Playlist file object.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so a receiver calling getCurrentPlaylist sees the loaded playlist.
		currentPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/** Broadcast a message to notify that a Playlist has been saved.
	 * @param filename The name for the serialised Playlist file object.
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/** Broadcast a message to notify that a Playlist has been expanded.
	 * @param playlist The expanded Playlist object.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist becomes the current one before receivers are told.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	/** Keep a Playlist object for later use by the Activity.
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** Saves a Playlist to a serialised file.
	 * Builds a Playlist.PlaylistLoader object from it and serialise it into a file.
	 * @param playlist The Playlist to be saved.
	 * @param filename The name to save the file as.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load helper. While the status is SAVING, onDestroy does not cancel it.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/** String to specify Playlist management actions service is to perform.
	 */
	// Management actions
	final static private String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_988afe7f36.PlaylistManager.";
	final static public String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; 
	final static public String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; 
	final static public String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; 
	final static public String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; 
	
	/** Returns the prefix shared by the actions and broadcasts of this service.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// Broadcasts
	final static public String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static public String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static public String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED"; 
	final static public String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED"; 
	final static public String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR"; 

	// Status return values for SharedPreferences
	final static public String PREFS = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_988afe7f36.PlaylistManager";
	final static public String KEY_STATUS = "STATUS";

	/**
	 * Extras use a different prefix from ACTION_PREFIX, so getActionPrefix does not cover them.
	 */
	final static public String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager."
			+ "extra.";

	// Extras used for LOAD, EXPAND and SAVE Intents
	final static public String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	final static public String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	final static public String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	// Extras used for EXPAND Intents
	final static public String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID"; 
	final static public String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID"; 
	final static public String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID"; 
	final static public String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID"; 
	final static public String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Extras used for intents signalling an error, a cancellation or a failed load
	final static public String EXTRA_STATUS = EXTRA_PREFIX + "STATUS"; 
}
