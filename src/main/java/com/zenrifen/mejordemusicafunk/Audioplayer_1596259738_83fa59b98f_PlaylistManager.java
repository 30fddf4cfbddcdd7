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
 * IntentService that runs load, expand and save requests one at a time on a worker thread. It
 * records progress as a PlaylistStatus in SharedPreferences under "STATUS" and reports results as
 * local broadcasts.
 */
public class Audioplayer_1596259738_83fa59b98f_PlaylistManager extends IntentService {

	public static final String PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";

	// Name used for actions, broadcasts and the SharedPreferences file
	private static final String SERVICE_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_83fa59b98f.PlaylistManager";
	
	/**
	 * Type of operation requested
	 */
	private static final String ACTION_LOAD = SERVICE_NAME + ".action.LOAD";
	private static final String ACTION_SAVE = SERVICE_NAME + ".action.SAVE";
	private static final String ACTION_EXPAND = SERVICE_NAME + ".action.EXPAND";
	private static final String ACTION_CANCEL = SERVICE_NAME + ".action.CANCEL";
	
	/**
	 * Input parameters to PlaylistManager
	 */
	// Playlist filename 
	public static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
	// Number of milliseconds after which a cached Playlist is to be considered stale
	private static final String EXTRA_MAX_AGE_MILLISECS = PREFIX + "extra.MAX_AGE_MILLISECS";
	// Resource ID for a String array of filenames for tracks 
	private static final String EXTRA_FILES_RES_ID = PREFIX + "extra.FILES_RES_ID";
	// Resource ID for a String array of titles matching a String array of audio files for tracks
	private static final String EXTRA_TITLES_RES_ID = PREFIX + "extra.TITLES_RES_ID";
	// Resource ID for a String array of descriptions matching an String array of audio files for tracks
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + "extra.DESCRIPTIONS_RES_ID";
	// Resource ID for a String array of track types for an expanded Playlist 
	private static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX + "extra.TRACK_TYPES_RES_ID";
	// Whether to save Playlist after it's expanded 
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Output parameters provided with broadcast Intents
	 */
	// PlaylistStatus
	private static final String EXTRA_STATUS = PREFIX + "extra.STATUS";
	// Id of the expanded or loaded Playlist
	private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	
	/**
	 * Private broadcasts
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = SERVICE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = SERVICE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = SERVICE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = SERVICE_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = SERVICE_NAME + ".broadcast.ERROR";
	
	/**
	 * PlaylistManager provides access to the current Playlist.
	 */
	
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and read by the worker thread.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	
	public Audioplayer_1596259738_83fa59b98f_PlaylistManager() {
		super("Audioplayer_1596259738_83fa59b98f_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancel a running loader (unless the Playlist is being saved) and a
	 * running expander.
	 */
	@Override
	public void onDestroy() {

		// A save in progress is not cancelled, so the file write is left to finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) 
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * Access the current Playlist
	 * 
	 * @return The current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replace the current Playlist
	 * 
	 * @param playlist The new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * @return The prefix of this service's actions and broadcasts
	 */
	public static String getPrefix() {
		return SERVICE_NAME + ".";
	}
	
	/**
	 * Create an intent to load a Playlist
	 * 
	 * @param context The package context for the application calling startService()
	 * @param filePath The path of the file to load
	 * @return Intent that will load the Playlist
	 */
	static Intent createLoadIntent(Context context, String filePath) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_83fa59b98f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filePath);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted. The one-day default applies only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Check if expanding in progress
	 * @param context Context used to get SharedPreferences
	 *  
	 * @return true if expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if loading or expanding in progress
	 * @param context Context used to get SharedPreferences
	 *  
	 * @return true if loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistManagerStatus = getStatus(context);
		return (playlistManagerStatus == PlaylistStatus.LOADING || playlistManagerStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check if saving or expanding in progress 
	 * 
	 * @param context Context used to get SharedPreferences
	 * @return true if saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistManagerStatus = getStatus(context);
		return (playlistManagerStatus == PlaylistStatus.SAVING || playlistManagerStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Get the status of loading/saving/expanding
	 *
	 * @param context Context used to get SharedPreferences
	 * 
	 * @return Status of Playlist Manager
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Status is read from SharedPreferences, so it can be queried whether or not the service
		// is running. It is UNKNOWN when the key is absent. Values are always written by
		// saveStatus as enum names, so valueOf can parse them.
		SharedPreferences settings = context.getSharedPreferences(SERVICE_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) { 
			String _status = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(_status);
		}

		return result;
	}
	
	/**
	 * Called on a worker thread to fulfill intent requests
	 *
	 * @param intent The value passed to startService(Intent).
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// Set before the filename check so observers see LOADING at once; the error path
				// then overwrites it.
				setStatus(PlaylistStatus.LOADING);

				String playlistFilename;
				long maxAge;

				playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// 86,400,000 ms = 24 h × 60 min × 60 s × 1000.
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);	// keep cached copy for one day

				if (playlistFilename == null || "".equals(playlistFilename)) {
					// no filename was given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}

				Playlist result = loadPlaylist(playlistFilename, maxAge);

				// somebody may have asked us to cancel
				if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}

				// loadPlaylist has already set the reason (STALE, NOT_FOUND or ERROR_LOADING), and
				// it is sent as EXTRA_STATUS.
				if (result == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				} else {
					if (result != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Replaced before the broadcast, so receivers that call
						// getCurrentPlaylist() get the new playlist.
						currentPlaylist = result;
						AudioService.onPlaylistLoaded(result);

						broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}

				return;
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				Playlist result;

				int tracksResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId;
				Resources resources;
				String saveAs;
				boolean saveAfterExpanding;

				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Captured now because currentPlaylist is replaced by the expanded result below.
				// Error broadcasts report the original id.
				String classId = currentPlaylist.id;

				/* Access parameters to expand tracks */
				tracksResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

				titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

				descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

				trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				saveAs = intent.getStringExtra(EXTRA_FILENAME);

				// Only save it if we were given a filename
				saveAfterExpanding = (!"".equals(saveAs) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

				result = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					resources = getResources();
					if (resources != null) {
						this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (this.expander != null) {

							String[] trackFiles = resources.getStringArray(tracksResourceId),
									trackTitles = resources.getStringArray(titlesResourceId),
									trackDescriptions = resources.getStringArray(descriptionsResourceId),
									trackTypes = resources.getStringArray(trackTypesResourceId);

							// The expanded playlist keeps the current playlist's cache settings and
							// metadata policy.
							this.expander.metadataCacheEnabled = this.currentPlaylist.metadataCacheEnabled;
							this.expander.playlistCacheEnabled = this.currentPlaylist.playlistCacheEnabled;
							this.expander.inBuiltMetadataPolicy = this.currentPlaylist.inBuiltMetadataPolicy;
							this.expander.cached = this.currentPlaylist.cached;
							result = this.expander.expand(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
						}
					}
				}

				// Cancellation during expand() wins over any result it returned.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, classId);
					return;
				}

				if (result != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Pass the expanded playlist to the player service.
					AudioService.onPlaylistExpanded(result);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, classId);
					return;
				}

				if (result != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					currentPlaylist = result;

					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				/* Only save if we were given a filename to save as */
				if (saveAfterExpanding)
					savePlaylist(result, saveAs);

				return;
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null playlist or a missing or empty filename gives ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Start service to cancel any other calls to the service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, so a cancel reaches a running
		// loader or expander without waiting in the queue. The intent is still queued by super and
		// is ignored in onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				// With no start id, this asks the service to stop even if other requests are
				// queued.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Load the playlist from file unless the file is older than maxAge.
	 * 
	 * @param playlistFilename The playlist asset file name
	 * @param maxAge Maximum age of a cached Playlist in milliseconds.
	 * @return The loaded Playlist or null if not available
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge) {	

		Playlist manager = null;

		loader = new Playlist.PlaylistLoader();
		if (null == loader) 
			return manager;

		try {

			// Taken before the load, so the time spent loading is not counted in the file's age.
			long currentTime = System.currentTimeMillis();

			loader.load(this, playlistFilename );
			// Early exit if cancelled or failed
			if (loader.isCancelled() || loader.hasFailed()) {
				return manager;
			}

			long lastModified = loader.savedAt;
			// Example: with maxAge 86,400,000 and a file modified 25 h ago, diff = 90,000,000 >
			// maxAge, so the result is STALE and null is returned. A negative diff is also stale.
			// A maxAge of 0 or less skips this test.
			long diff = currentTime - lastModified;

			if (maxAge > 0 && (diff < 0 || diff > maxAge)) { 
				// File was modified more than maxAge milliseconds ago (or its timestamp lies in the future)
				setStatus(PlaylistStatus.STALE);
				return manager;
			} else {
				manager = loader.getPlaylist(this);

				setStatus(PlaylistStatus.FRESH);
			}
		} catch  (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return manager;
	}

	/**
	 * Save a Playlist to a file.
	 * 
	 * @param manager Playlist to save.
	 * @param filename Name of the file to write to 
	 */
	private void savePlaylist(Playlist manager, String filename) {

		if (null == manager || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING is set only after the arguments pass the check.
		setStatus(PlaylistStatus.SAVING);

		// Stored in the loader field so onDestroy, seeing SAVING, leaves it running.
		loader = new Playlist.PlaylistLoader(manager);
		if (null == loader) 
			return;

		try {
			loader.save(this, filename );

			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every change is written with commit(), which returns only after the write, so getStatus
	 * callers see it at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		saveStatus("STATUS", status);			
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Carries the status name so receivers can tell which failure happened. The filename and id
	 * are omitted when null.
	 */
	private void broadcastError(String filename, String classId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		if (classId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, classId);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SERVICE_NAME, Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
}
