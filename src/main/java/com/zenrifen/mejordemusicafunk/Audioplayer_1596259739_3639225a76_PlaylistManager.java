/*
 * Loads, expands and saves playlists on an IntentService worker thread, and reports each step as a
 * PlaylistStatus kept in private SharedPreferences and as local broadcasts. onStartCommand handles
 * cancel requests on the main thread by setting a flag and marking the active loader or expander
 * cancelled. onHandleIntent runs load, expand and save jobs one at a time. A successful load or
 * expand stores its result in the static currentPlaylist and notifies AudioService. Expand reads
 * its source from currentPlaylist and save writes currentPlaylist, so a playlist must be loaded or
 * set before either runs. Static helpers such as isLoading read the persisted status, so other
 * components can query it without binding.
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

public class Audioplayer_1596259739_3639225a76_PlaylistManager extends IntentService {
	private static final String PACKAGE_SUFFIX = ".PlaylistManager";
	private static final String PACKAGE_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3639225a76";
	/**
	 * Base for the action names, broadcast names and the preferences file name, so all of them
	 * share one prefix.
	 */
	private static final String PACKAGE_PREFIX_SUFFIX = PACKAGE_PREFIX + PACKAGE_SUFFIX;
	private static final String ACTION_SUFFIX = ".action";
	private static final String ACTION_PREFIX = PACKAGE_PREFIX_SUFFIX + ACTION_SUFFIX;
	private static final String EXTRA_SUFFIX = ".extra";
	// extras use the plain package name, without the player part
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk" + PACKAGE_SUFFIX + EXTRA_SUFFIX;
	private static final String BROADCAST_SUFFIX = ".broadcast";
	private static final String BROADCAST_PREFIX = PACKAGE_PREFIX_SUFFIX + BROADCAST_SUFFIX;
	/**
	 * persistStatus and readStatus both use this one file name, so a status written by the service
	 * is visible to readStatus from any ContextWrapper of the app.
	 */
	private static final String PREFS_NAME = PACKAGE_PREFIX_SUFFIX;
	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	/**
	 * 86400000 ms is 24 hours, which is the limit on a saved playlist's age; it applies only when
	 * a load intent carries no EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long MAX_AGE_MILLISECS_DEFAULT = 86400000l;
	
	/**
	 * Returns the prefix with a trailing dot, so a caller can append a name directly.
	 */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX_SUFFIX + ".";
	}
    
    public Audioplayer_1596259739_3639225a76_PlaylistManager() {
    	// The name given to IntentService names its worker thread.
    	super("Audioplayer_1596259739_3639225a76_PlaylistManager");
    }

    static Intent createLoadIntent(Context ctx, String fileName) {
    	Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1596259739_3639225a76_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	// A max age of 0 disables the staleness test in loadPlaylist, which only runs when
    	// maxAgeMS > 0, so the file is accepted whatever its age.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    	return intent;
    }
	
	/**
	 * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist; it is written on the worker thread by the broadcast methods.
	 */
	private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and change the state of
     * the loader that the worker thread is using; savePlaylist reuses this field for saving.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * In-memory copy of the persisted status; onDestroy uses it to decide what to cancel, and
	 * broadcasts use it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
    
    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable. Only the
     * stale, missing and read-error cases change the status here; the cancelled and failed cases
     * leave the status as LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMS) {
    	Playlist playlist = null;
    	playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
        	try {
        		// The time is taken before load, so the time spent loading is not counted in the
        		// file's age.
        		long now = System.currentTimeMillis();
        		playlistFile.load(this, fileName);
        		if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
        			long age = now - playlistFile.savedAt;
        			// Example: with maxAgeMS 86400000 and savedAt 90000000 ms before now, the age
        			// exceeds the limit, so the status becomes STALE and null is returned. A
        			// negative age, meaning savedAt lies after now, is also treated as stale.
        			if (maxAgeMS > 0 && (age < 0 || age > maxAgeMS)) {
        				setStatus(PlaylistStatus.STALE);
        				return playlist;
        			}
        			playlist = playlistFile.getPlaylist(this);
        			setStatus(PlaylistStatus.FRESH);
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
	
	private void persistStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
	            editor.putString(key, status.name());
	            // commit writes synchronously, so a readStatus call made right after sees the new
	            // value.
	            editor.commit();
            }
        }
    }
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String value = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
	}
	
	/**
	 * Every status change goes through this method, so the field and the stored preference stay in
	 * step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, this.status);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		// EXPANDING counts both as loading here and as saving in isSaving, because an expand can
		// end with a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { // cancel requests are handled here, before they reach the worker queue
    	if (null != intent) { 
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			if (playlistFile != null) {
    				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (expander != null) {
    				expander.cancel();
    			}
    			stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// save operations are not cancelled here
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) { 
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status is, unlike the loader above.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
	 	    if (ACTION_LOAD.equals(action)) {
	 	    	// LOADING is set first, so isLoading reports true for the whole job, including the
	 	    	// empty-name failure below.
	 	    	setStatus(PlaylistStatus.LOADING);
	 	    	String fileName = intent.getStringExtra(EXTRA_FILENAME);
	 	    	long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
	 	    	if (null == fileName || "".equals(fileName)) {
	 	    		setStatus(PlaylistStatus.ERROR_LOADING);
	 	    		broadcastError(fileName, null);
	 	     	    return;
	 	    	}
	 	    	Playlist playlist = loadPlaylist(fileName, maxAgeMS);
	 	    	// Checked after loading because a cancel can arrive from the main thread mid-load.
	 	    	// It overrides a successful read.
	 	    	if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		broadcastError(fileName, null);
		    		return;
				}
	 	    	// A null playlist here covers the not-found, stale, read-error and failed-load
	 	    	// cases; receivers tell them apart by EXTRA_STATUS.
	 	    	if (playlist != null) {
	 	    		broadcastPlaylistLoaded(playlist, fileName);
	 	    	} else {
	 	    		broadcastPlaylistNotLoaded(fileName);
	 	    	}
	 	    } else if (ACTION_EXPAND.equals(action)) {
	 	    	setStatus(PlaylistStatus.EXPANDING);
	 	    	// The expansion source is the playlist left by an earlier load or by
	 	    	// setCurrentPlaylist.
	 	    	Playlist archivePlaylist = Audioplayer_1596259739_3639225a76_PlaylistManager.currentPlaylist;
	 	    	if (archivePlaylist == null) {
	 	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	 	    		broadcastError(null, null);
	 	    		return;
	 	    	}
	 	    	String playlistId = archivePlaylist.id;
	 	    	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	 	    	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	 	    	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	 	    	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	 	    	String fileName = intent.getStringExtra(EXTRA_FILENAME);
	 	    	// The playlist is saved only when the flag is true and the name is not empty. A
	 	    	// missing (null) name still passes this test, and savePlaylist then reports
	 	    	// ERROR_SAVING.
	 	    	boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	 	    	Playlist playlist = null;
	 	    	// The cancel flag is checked once before expansion starts; a cancel that arrives
	 	    	// later is caught through expander.isCancelled below.
	 	    	if (cancelled) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, archivePlaylist.id);
			    	return;
				} else if (archivePlaylist != null) {
		 	    	Resources res = getResources();
	 	    		if (res != null) {
	 	    			expander = new Playlist.PlaylistExpander(archivePlaylist.id, archivePlaylist.title);
		 	    		if (expander != null) {
		 	    			// The four string arrays are looked up by the resource ids in the
		 	    			// intent and passed to expand in the same order.
		 	    			String[] files = res.getStringArray(filesResId);
			 	    		String[] titles = res.getStringArray(titlesResId);
			 	    		String[] descriptions = res.getStringArray(descriptionsResId);
			 	    		String[] trackTypes = res.getStringArray(trackTypesResId);
			 	    		// The archive's metadata is copied so that the expanded playlist keeps
			 	    		// its description, author, category and cache setting.
			 	    		expander.description = archivePlaylist.description;
			 	    		expander.author = archivePlaylist.author;
			 	    		expander.category = archivePlaylist.category;
			 	    		expander.metadataCacheEnabled = archivePlaylist.metadataCacheEnabled;
			 	    		playlist = expander.expand(files, titles, descriptions, trackTypes).build();
		 	    		}
		 	    	}
		 	    }
	 	    	// This check follows expand because cancel() can be called from the main thread
	 	    	// while expand runs.
	 	    	if (expander != null && expander.isCancelled()) {
	 	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	 	    		broadcastError(null, playlistId);
	 	    		return;
	 	    	}
     	    	if (playlist != null) {
     	    		setStatus(PlaylistStatus.EXPANDED);
     	    		AudioService.onPlaylistExpanded(playlist);
     	    		// Replaces currentPlaylist with the expanded playlist. AudioService above
     	    		// receives the same expanded one.
     	    		broadcastPlaylistExpanded(playlist);
     	    		if (saveAfterExpanding) {
     	    			savePlaylist(playlist, fileName);
     	    		}
     	    	} else {
     	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
     	    		broadcastError(null, playlistId);
     	    	}
	 	    } else if (ACTION_SAVE.equals(action)) {
	 	    	// SAVING is set before the save starts, so onDestroy leaves the save loader
	 	    	// running.
	 	    	setStatus(PlaylistStatus.SAVING);
	 	    	String fileName = intent.getStringExtra(EXTRA_FILENAME);
     	    	// Saves the static currentPlaylist; if no playlist is set, savePlaylist reports
     	    	// ERROR_SAVING.
     	    	savePlaylist(Audioplayer_1596259739_3639225a76_PlaylistManager.currentPlaylist, fileName);
	 	    } else if (ACTION_CANCEL.equals(action)) {
 	    		// the cancel operation is handled in onStartCommand
	 	    }
 	    }
	}
	
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent(); 
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers which step failed, for example ERROR_LOADING,
		// CANCELLED_LOADING or ERROR_SAVING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
     	broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
		if (playlist == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is set and AudioService notified before the broadcast, so receivers can
		// read the playlist through getCurrentPlaylist.
		currentPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
     	broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
     	broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
     	broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent(); 
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
     	broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Sets SAVING again because the expand path calls this without going through ACTION_SAVE.
	 * Storing the loader in playlistFile lets onDestroy see it. A null playlist, a null or empty
	 * name, or an IOException all end at ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
     	if (playlist != null && fileName != null && !"".equals(fileName)) {
     		setStatus(PlaylistStatus.SAVING);
     		playlistFile = new Playlist.PlaylistLoader(playlist);
     		if (playlistFile == null) {
     			return;
     		}
     		try {
				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
     	}
     	setStatus(PlaylistStatus.ERROR_SAVING);
     	broadcastError(fileName, null);
     }
}
