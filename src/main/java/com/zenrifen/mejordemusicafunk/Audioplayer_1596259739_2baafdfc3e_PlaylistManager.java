/*
 * Runs playlist work on the service's worker thread: each intent asks it to load a playlist file,
 * expand the current playlist from string-array resources, save it, or cancel. Results go out as
 * local broadcasts carrying a filename, a playlist id or a status name, and the static current
 * playlist is shared with callers and with AudioService callbacks. Every status change is written
 * to private shared preferences, so the static status queries can read progress from any context
 * without binding to the service. Expanding needs a current playlist set by an earlier load or by
 * setCurrentPlaylist, while cancel requests act in onStartCommand, ahead of the queue.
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

public class Audioplayer_1596259739_2baafdfc3e_PlaylistManager extends IntentService 
{	
	private static final String PACKAGE_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_2baafdfc3e";
	/**
	 * Names the preferences file that holds the status, and is also the base of getPrefix.
	 */
	private static final String PREFERENCES_NAME = PACKAGE_NAME + ".PlaylistManager";
	
	private static final String ACTION_LOAD = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND"; 
	private static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE"; 
	private static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL"; 

	private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS"; 
	
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static, so it outlives each service instance; it is replaced only after a successful load or
	 * expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and change this
	 * loader's state while onHandleIntent may be using it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Returns a playlist only if the loader neither failed nor was cancelled and the file's age is
	 * within the limit; a limit of zero or less turns the age check off. Example: request at
	 * 10,000 ms, savedAt 4,000, limit 5,000 gives age 6,000, so STALE and null. A savedAt later
	 * than the request time also counts as STALE when a limit is set. A failed or cancelled load
	 * throws nothing and leaves the caller's LOADING status in place.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) 
	{
		this.fileHandler = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (fileHandler != null) {			
			try {
				// Taken before reading, so the age is measured from when the request began.
				long loadPlaylistFileLastModified = System.currentTimeMillis();
				
				fileHandler.load(this, playlistFileName);
				if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
			    	long playlistFileAgeMillisecs = loadPlaylistFileLastModified - fileHandler.savedAt;
			    	if (maxAgeMilliSecs <= 0 || (playlistFileAgeMillisecs >= 0 && playlistFileAgeMillisecs <= maxAgeMilliSecs)) {
			    		playlist = fileHandler.getPlaylist(this);
			    		setStatus(PlaylistStatus.FRESH);
			    	} else {
			    		setStatus(PlaylistStatus.STALE);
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

	/**
	 * A max age of 0 accepts a file of any age; an intent without this extra would get the one-day
	 * default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_2baafdfc3e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	/**
	 * Set only by a cancel intent; once true, each later load in this instance reports
	 * CANCELLED_LOADING and each later expand stops before it starts.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Keeps the field for this instance's broadcasts and persists the value with a synchronous
	 * commit so getStatus sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast;
	 * otherwise the status moves SAVING to SAVED with a saved broadcast, or to ERROR_SAVING on
	 * IOException. The status stays SAVING while writing, which is what keeps onDestroy from
	 * cancelling this loader.
	 */
	private void savePlaylist(Playlist playlist, String filename) {   
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String)null);
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			this.fileHandler = new Playlist.PlaylistLoader(playlist);
			if (fileHandler != null) {
				try {
					fileHandler.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, (String)null);
				}
			}
		}
	}
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private LocalBroadcastManager broadcaster;
	 
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Stores the enum's name; getStatus turns it back with valueOf, so the stored text must match
	 * a constant.
	 */
	private void saveStatus(String key, PlaylistStatus status) {  
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}
	
 
	public static String getPrefix() { 
		return PREFERENCES_NAME + ".";
	}
	
	/**
	 * The name given to super labels the worker thread.
	 */
	public Audioplayer_1596259739_2baafdfc3e_PlaylistManager() { 
		super(Audioplayer_1596259739_2baafdfc3e_PlaylistManager.class.getSimpleName());
	} 
	 
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts depend on this; the framework calls onCreate before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Called on one worker thread, one queued intent at a time, so load, expand and save never
	 * overlap in a single instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, a one-day limit when the intent carries no
				// max age.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) { 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null); 
					
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			    	// Checked after loading, since a cancel can arrive while the file is being
			    	// read; cancellation wins over any result, so a playlist read during a cancel
			    	// is dropped.
			    	if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())) {
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null); 
			    		
			    	} else if (playlist == null) {
			    		// The status name lets receivers tell NOT_FOUND, STALE, ERROR_LOADING, or
			    		// LOADING left by a loader that failed without throwing.
			    		Intent broadcastIntent = new Intent();
			        	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			        	broadcaster.sendBroadcast(broadcastIntent);
			        	
			    	} else {	    		
			        	if (playlist != null) {
				    		Intent broadcastIntent = new Intent();
				        	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        		// Set before AudioService is told and before the broadcast, so a
			        		// receiver calling getCurrentPlaylist sees the new playlist.
			        		currentPlaylist = playlist;
			        		AudioService.onPlaylistLoaded(playlist);
				        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        		broadcaster.sendBroadcast(broadcastIntent);
			        	} 
			    	}
			    }
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so a setCurrentPlaylist call during expansion does not change
				// which playlist is expanded.
				Playlist currPlaylist = currentPlaylist;
				if (currPlaylist != null) {
					
			    	Playlist retPlaylist = null;
			    	String retPlaylistId = currPlaylist.id;
			        // A missing resource id comes back as 0.
			        final int files_res = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			        final int titles_res = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			        final int descr_res = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);	
			        final int track_type_res = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        final String filename = intent.getStringExtra(EXTRA_FILENAME);
			        // An empty filename forces the flag false; a null filename still reads the
			        // flag, and savePlaylist then rejects the null name with ERROR_SAVING.
			        final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;   
					if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError((String)null, currPlaylist.id);
			    		return;
			    		
			    	} else if (currPlaylist != null) {
			    		Resources resources = getResources();
			    		if (resources != null) {
			    			// The new playlist keeps the current id, title and metadata; the four
			    			// resource arrays are handed to expand together and the built result
			    			// becomes the expanded playlist.
			    			expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.title);
			    			if (expander != null) {
				    			String[] filenames = resources.getStringArray(files_res);				    					    			 
				    			String[] titles =  resources.getStringArray(titles_res);
				    			String[] descriptions =  resources.getStringArray(descr_res);
				    			String[] trackTypes =  resources.getStringArray(track_type_res);
				    			
				    			expander.description = currPlaylist.description;
				    			expander.category = currPlaylist.category;
				    			expander.author = currPlaylist.author;
				    			expander.imageUrl = currPlaylist.imageUrl;
				    			
				    			retPlaylist = expander.expand(filenames, titles, descriptions, trackTypes)
				    					   .build();
			    			}
			    		}
			    	}
					
			    	// Checked after expanding because onStartCommand or onDestroy may cancel the
			    	// expander while it runs.
			    	if (this.expander != null && this.expander.isCancelled()) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError((String)null, retPlaylistId);
			    		
			    	} else if (retPlaylist != null) {
			    		setStatus(PlaylistStatus.EXPANDED);
			    		
			        	// Receives the expanded object. currentPlaylist is switched to the
			        	// expanded one only below.
			        	AudioService.onPlaylistExpanded(retPlaylist);
			    		
			        	if (retPlaylist != null) {
				    		Intent broadcastIntent = new Intent();
				        	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        		// The switch happens only after AudioService has received the expanded
			        		// playlist, and before the broadcast goes out.
			        		currentPlaylist = retPlaylist;
				        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, retPlaylist.id);
			        		broadcaster.sendBroadcast(broadcastIntent);
			        	} 

			    		if (saveAfterExpanding) {
			    			savePlaylist(retPlaylist, filename);
			    		}
			    	} else {
			    		setStatus(PlaylistStatus.ERROR_EXPANDING); 
			    		broadcastError((String)null, retPlaylistId);
			    	}
			    	
				} else {
		    		// Without a current playlist there is nothing to expand, so the error carries
		    		// neither filename nor id.
		    		setStatus(PlaylistStatus.ERROR_EXPANDING); 
		    		broadcastError((String)null, (String)null);
		    	}
				
			} else if (ACTION_SAVE.equals(action)) { 
				// Set here as well as in savePlaylist, so isSavingOrExpanding is true as soon as
				// the request is handled.
				setStatus(PlaylistStatus.SAVING);
				Playlist currPlaylist = currentPlaylist; 
				String filename = intent.getStringExtra(EXTRA_FILENAME); 	
				savePlaylist(currPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Always carries the current status name; filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
	 	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	} 
    	broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(final String filename) {
	 	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcaster.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onDestroy() {  
		// A loader is not cancelled while a save is under way, so the file write can finish; any
		// pending or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
				fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) { 
			expander.cancel();
		}
		super.onDestroy();
	} 
	 
	/**
	 * Reads the persisted status, which stays after the service stops, so it reports the last
	 * status written.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);  
		return status == PlaylistStatus.EXPANDING; 
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException for
	 * a stored name that matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS_KEY)) {
			String name = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the running loader
     * or expander at once. The cancel intent is still passed to super and queued, where
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		if (ACTION_CANCEL.equals(intent.getAction())) {
    			cancelled = true; 
    			if (fileHandler != null) {
    				fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (expander != null) { 
    				expander.cancel();
    			}
    			stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
    
    
}
