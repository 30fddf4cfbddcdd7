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
 * This class encapsulates all state and operations related to managing
 * playlists and extends {@link IntentService} so that it can perform tasks
 * in a background thread and communicate (indirectly) with the UI activity.
 * The caller (or other collaborators) can issue commands to the playlist
 * manager by invoking {@link android.content.Context#startService(android.content.Intent)} 
 * but can not communicate directly with it to query its state.
 * <p>  
 * The manager gives feedback via intent broadcasts
 * and clients can interrogate it by reading status info from shared preferences.
 */
public class AudioplayerPlaylistManager extends IntentService {
	
	/** The action interface for this service */
	public static final String ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_32cb17a153.PlaylistManager.action.";
	/** Tells the playlist manager to load the file specified in the {@link #EXTRA_FILENAME} extra. */
	public static final String ACTION_LOAD = ACTION + "LOAD";
	/** Tells the playlist manager to save the currently loaded playlist into the filename specified in the {@link #EXTRA_FILENAME} extra. */
	public static final String ACTION_SAVE = ACTION + "SAVE";
	/** Tells the playlist manager to expand the currently loaded playlist. */
	public static final String ACTION_EXPAND = ACTION + "EXPAND";
	/** Tells the playlist manager to cancel any action in progress. */
	public static final String ACTION_CANCEL = ACTION + "CANCEL";
	/** The file name of the playlist to load or save. */
	public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	/** Tells the playlist manager to save the expanded playlist in the filename specified by {@link #EXTRA_FILENAME} 
	 * when used in conjunction with {@link #ACTION_EXPAND}*/
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** The age, in milliseconds, against which to check the status of the playlist
	 * file that will be loaded with {@link #ACTION_LOAD}*/
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** The interface to broadcast messages back to the UI activity */
	public static final String BROADCAST = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_32cb17a153.PlaylistManager.broadcast.";
    /** Tells the UI activity that the playlist manager could load the playlist specified in the {@link #EXTRA_FILENAME} extra. */
	public static final String BROADCAST_LOADED = BROADCAST + "PLAYLIST_LOADED";
	/** Used to report back to the UI activity about why the playlist specified in the {@link #EXTRA_FILENAME} extra was not loaded. */
	public static final String BROADCAST_NOT_LOADED =  BROADCAST + "PLAYLIST_NOT_LOADED";
    /** Tells the UI activity that the playlist manager could save the playlist specified in the {@link #EXTRA_FILENAME} extra. */
	public static final String BROADCAST_SAVED = BROADCAST + "PLAYLIST_SAVED";
    /** Tells the UI activity that the playlist manager encountered an error while loading, saving or expanding a playlist */
	public static final String BROADCAST_ERROR = BROADCAST + "ERROR";
	/** Tells the UI activity that the current playlist was expanded. */
	public static final String BROADCAST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";
	/** The id of the playlist a broadcast refers to. */
	public static final String BROADCAST_EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	/** Tells the UI activity why the playlist data wasn't loaded/saved/expanded.
	 * @see PlaylistStatus
	 */
	public static final String BROADCAST_EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	/** The id of the resource containing the array of audio file names. */
	public static final String EXTRA_FILES_ARRAY_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	/** The id of the resource containing the array of track titles that will be associated to the tracks. */
	public static final String EXTRA_TITLES_ARRAY_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	/** The id of the resource containing the array of track descriptions. */
	public static final String EXTRA_DESCRIPTIONS_ARRAY_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** The id of the resource containing the array of track types. */
	public static final String EXTRA_TRACK_TYPES_ARRAY_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Name of the private preferences file that holds the status. Other components read it through
	 * getStatus, because they cannot query the service directly.
	 */
	public static final String SHARED_PREFS_TAG = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_32cb17a153.PlaylistManager";
	/**
	 * Key under which the name of the current PlaylistStatus is stored.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept in a field rather than a local so a cancel request on the main thread can mark the
	 * running load as cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by ACTION_CANCEL and never cleared. Once it is true, every later load or expansion
	 * handled by this instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	/** Manager to broadcast intents in order to communicate with local
	 * BroadcastReceiver classes */
    private LocalBroadcastManager broadcastManager;
    /** The playlist currently in memory. */
    private static Playlist currentPlaylist;
    
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public AudioplayerPlaylistManager() {
		super("Audioplayer_1596259739_32cb17a153_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist. An intent without the extra
	 * gets the one-day default instead.
	 */
	static Intent buildLoadIntent(Context cxt, String filename) {	                    
        final Intent intent = new Intent(ACTION_LOAD, null, cxt, AudioplayerPlaylistManager.class);        
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

	/** The common prefix of the actions and broadcasts of this service. */
	public static String getPrefix() {
		// Must stay in step with ACTION and BROADCAST, which start with this same text.
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_32cb17a153.PlaylistManager.";
	}
    
    /**
     * Attempts to load a playlist, updating the status with the result.
     */
    private Playlist loadPlaylist(final String filename, long maxAge) {
    	// Returns null when the load is stale, not found, failed or cancelled. On failure or
    	// cancel without an exception, the status stays as it was.
    	loader = new Playlist.PlaylistLoader();
    	Playlist playlist = null;
		if(loader != null) {
    		try {
    			// Taken before reading, so time spent reading does not count toward the file's
    			// age.
    			final long now = System.currentTimeMillis(); 
    			loader.read(this, filename);
    			if(!loader.isCancelled() && !loader.hasFailed()) {
		    		// Example: maxAge 86400000 and a timestamp written 25 hours earlier give an
		    		// age of 90000000, so the playlist is STALE. A negative age (timestamp in the
		    		// future) is stale too. A maxAge of 0 or less skips the check.
		    		final long age = now - loader.timestamp;
		    		if(maxAge > 0 && (age < 0 || age > maxAge )) {
		    			playlist = null;
		    			setStatus(PlaylistStatus.STALE);
		    		}
		    		else {
    					playlist = loader.toPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
		    		}
    			}    			
    		} catch (FileNotFoundException e) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
				e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Saves a playlist.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
    	// A null playlist, a null or empty name, or a write failure all end in ERROR_SAVING plus
    	// an error broadcast.
    	boolean saved = false;
    	if(playlist != null && fileName != null && !"".equals(fileName)) {
    		setStatus(PlaylistStatus.SAVING);
			// While the status is SAVING, onDestroy leaves this loader running.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.write(this, fileName);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    	if(saved) {
    		setStatus(PlaylistStatus.SAVED);
    		broadcastSaved(fileName);
    	}
    	else {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(fileName,null);
    	}
    }

	private void broadcastSaved(String fileName) {
        Intent publishIntent = new Intent();
        publishIntent.setAction(BROADCAST_SAVED);
        publishIntent.addCategory(Intent.CATEGORY_DEFAULT);
        publishIntent.putExtra(EXTRA_FILENAME , fileName);        
        broadcastManager.sendBroadcast(publishIntent);		
	}
	
	/**
	 * The status extra carries whatever setStatus stored last, so callers set the status before
	 * calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
        Intent publishIntent = new Intent();
		publishIntent.setAction(BROADCAST_ERROR);
        publishIntent.addCategory(Intent.CATEGORY_DEFAULT);
        publishIntent.putExtra(BROADCAST_EXTRA_STATUS,this.status.name());
        if(fileName != null) {
           	publishIntent.putExtra(EXTRA_FILENAME , fileName);
        }
        if(playlistId != null) {
           	publishIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(publishIntent);		
	}
	
	/**
	 * commit() writes synchronously, so the status is stored before any broadcast that follows.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
  		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_TAG, Context.MODE_PRIVATE);
	    if ( null != prefs ) {
	        SharedPreferences.Editor editor = prefs.edit();     
	        if(editor != null) {	        	
	        	editor.putString(key,value.name());
	        	editor.commit();
	        }
	    }		
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
	 * stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
  		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_TAG, Context.MODE_PRIVATE);
	    if ( null != prefs ) {
	        if(prefs.contains(STATUS)) {
	        	status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
	        }
	    }
		return status;
	}

	/**
	 * The field feeds broadcast extras; the preferences feed getStatus in other components.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus(STATUS, status);
	}
	
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
     * Attempts to expand a playlist loaded with ACTION_LOAD.
	 */
	private void expandPlaylist(Intent intent, Playlist basePlaylist) {
		final String basePlaylistId = basePlaylist.id;
		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		// A null name still passes this test and is then rejected by savePlaylist as ERROR_SAVING.
		final boolean saveIfExpand = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		Playlist expandedPlaylist = null;
		if(cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, basePlaylist.id);
			return;
		}
		else {
			final Resources res = getResources();
			if(res != null) {
				this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
				if(this.expander != null) {
	        		// A missing extra yields resource id 0, for which getStringArray throws
	        		// Resources.NotFoundException.
	        		final String[] files = res.getStringArray(intent.getIntExtra(EXTRA_FILES_ARRAY_RES_ID, 0));
	        		final String[] titles = res.getStringArray(intent.getIntExtra(EXTRA_TITLES_ARRAY_RES_ID, 0));
	        		final String[] desc = res.getStringArray(intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RES_ID, 0));
	        		final String[] track_types = res.getStringArray(intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RES_ID, 0));
	        		final Playlist.PlaylistExpander expander = this.expander;
	        		expander.description = basePlaylist.description;
	        		expander.version = basePlaylist.version;
	        		expander.creator = basePlaylist.creator;
	        		expander.coverArt = basePlaylist.coverArt;
	        		expandedPlaylist = expander.addTracks(files, titles, desc, track_types).build();
				}
    		}
    	}
    	// This refers to the field. Cancellation is checked first, so a cancelled expansion is
    	// never reported as EXPANDED.
    	if(expander != null && expander.isCancelled()) {
    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		broadcastError(null, basePlaylistId);
    	}
    	else if(expandedPlaylist != null) {
    		setStatus(PlaylistStatus.EXPANDED);
    		// The player service receives the expanded playlist, which also becomes
    		// currentPlaylist.
    		AudioService.onPlaylistExpanded(expandedPlaylist);
    		if(expandedPlaylist != null) {
		        Intent publishIntent = new Intent();
		        publishIntent.setAction(BROADCAST_EXPANDED);
		        publishIntent.addCategory(Intent.CATEGORY_DEFAULT);        
		        // Replaced before broadcasting, so receivers calling getCurrentPlaylist see the
		        // expanded list.
		        currentPlaylist = expandedPlaylist;
		        publishIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		        broadcastManager.sendBroadcast(publishIntent);
    		}
    		// Runs after the EXPANDED broadcast, so the status then moves on to SAVED or
    		// ERROR_SAVING.
    		if(saveIfExpand) {
    			// Save the expanded playlist with the filename passed in the extra:
    			savePlaylist(expandedPlaylist, fileName);
    		}
    	}
    	else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, basePlaylistId);			
    	}
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving, so isLoading and isSaving can both be true.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this, and onCreate runs before any onHandleIntent call.
        broadcastManager = LocalBroadcastManager.getInstance(this);
   }

	@Override
	public void onDestroy() {
		// A save is never interrupted. A load is cancelled only if its loader has started or is
		// running.
		if(status == PlaylistStatus.SAVING || loader == null || (!loader.isStarted() && !loader.isRunning())) {
			// Nothing to interrupt, or a save in progress that is left to finish
        }
        else {
        	// Stop a playlist load in progress
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
		
		if(expander == null || (!expander.isStarted() && !expander.isRunning())) {				
		}
		else {
			// Interrupt a playlist expansion in progress
			expander.cancel();
		}
		super.onDestroy();
	}
	
    @Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// Stored before validation so isLoading is true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is 24 hours.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);								
					// Cancellation wins over the load result. A loaded playlist is then dropped
					// and currentPlaylist keeps its old value.
					if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) { 
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if(playlist != null) {
							// Let the UI activity know that the playlist has been loaded
							if(playlist != null) {
						        Intent publishIntent = new Intent();
						        publishIntent.setAction(BROADCAST_LOADED);
						        publishIntent.addCategory(Intent.CATEGORY_DEFAULT);        
						        // Set before broadcasting, so receivers see the new playlist.
						        currentPlaylist = playlist;
						        AudioService.onPlaylistLoaded(playlist);
						        publishIntent.putExtra(EXTRA_FILENAME, filename);
						        publishIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
						        broadcastManager.sendBroadcast(publishIntent);
						    }
						} 	    
						else {
						    Intent publishIntent = new Intent();
						    publishIntent.setAction(BROADCAST_NOT_LOADED);
						    publishIntent.addCategory(Intent.CATEGORY_DEFAULT);			    
						    // Here the status is STALE, NOT_FOUND or ERROR_LOADING, or still
						    // LOADING when the loader failed without throwing.
						    publishIntent.putExtra(BROADCAST_EXTRA_STATUS , status.name());					    
						    publishIntent.putExtra(EXTRA_FILENAME , filename);			    
						    broadcastManager.sendBroadcast(publishIntent);
						}
					}
				}
			} // ACTION_EXPAND 
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// May be a playlist loaded by an earlier instance of this service.
				final Playlist playlist = currentPlaylist; 
				if(playlist != null) {
					this.expandPlaylist(intent, playlist);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} // ACTION_SAVE
			else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Save the playlist currently in memory with the filename passed in the extra:
				savePlaylist(currentPlaylist,fileName);
			} // ACTION_CANCEL
			else if(ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling is handled here, as onHandleIntent() runs the queued requests one at a time
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				// Runs on the main thread right away. onHandleIntent would only see the cancel
				// after all queued work.
				cancelled = true;
				// Stop a playlist load in progress:
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander == null) {				
				}
				else {
					// Interrupt a playlist expansion in progress
					expander.cancel();
				}
				// Stopping leads to onDestroy, which also interrupts any started load or
				// expansion.
				stopSelf();
			}
		}
		// The cancel intent still reaches the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}    
}
