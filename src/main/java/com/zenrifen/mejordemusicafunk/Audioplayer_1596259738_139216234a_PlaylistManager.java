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

/*
 * Encapsulates functions used to load, expand and save playlists.
 */
public class Audioplayer_1596259738_139216234a_PlaylistManager extends IntentService {
	// Actions supported by the service
	public static final String
	LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.action.LOAD",
	EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.action.EXPAND",
	SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.action.SAVE",
	CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.action.CANCEL";
	
	// The configuration keyed by this name is used to store the loading/expanding status
	private static final String CONFIGURATION_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager";

	// Attribute keys
	private static final String
	FILENAME_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME",
	FILES_RES_ID_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID",
	TITLES_RES_ID_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID",
	DESCRIPTIONS_RES_ID_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	TRACK_TYPES_RES_ID_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS",
	SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	STATUS_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS",
	PLAYLIST_ID_ATTRIBUTE = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
    
    // Defines constants used to broadcast messages from the service
    private static final String
    LOADED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.broadcast.PLAYLIST_LOADED",
    SAVED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.broadcast.PLAYLIST_SAVED",
    EXPANDED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
    NOT_LOADED_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
    ERROR_ACTION = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_139216234a.PlaylistManager.broadcast.ERROR";
    
    // Milliseconds in 24h
    private static final long A_24H_MILLISECS = 24L * 60L * 60L * 1000L;
    
    // The current status of the service
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // The current playlist
    private static Playlist currentPlaylist = null;
    
    // Broadcaster to send intents to local receivers
    private LocalBroadcastManager broadcaster;
    
    // Running load/save and expand tasks, kept so that they can be cancelled
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

	public Audioplayer_1596259738_139216234a_PlaylistManager() {
		super("Audioplayer_1596259738_139216234a_PlaylistManager");
	}

	/*
	 * Creates an intent to get the configured playlist.
	 */
	static Intent createLoadIntent( Context context, String filename ) {
		// A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
		// extra falls back to 24 hours instead.
		Intent getPlaylist = new Intent( LOAD, null, context, Audioplayer_1596259738_139216234a_PlaylistManager.class );
		getPlaylist.putExtra( FILENAME_ATTRIBUTE, filename );
		getPlaylist.putExtra( MAX_AGE_MILLISECS, 0L );
		return getPlaylist;
	}
	
	/*
	 * Does the actual work of loading a playlist.
	 */
	private Playlist loadPlaylist( String filename, long maxAge ) {
		// Returns null when the file is stale, missing or unreadable, or when the storage reports
		// cancellation or failure. The caller then broadcasts NOT_LOADED.
		Playlist playlist = null;
		// The new storage is published before opening, so a CANCEL handled in onStartCommand can
		// mark it cancelled while this thread is reading.
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {

			try
			{
				// The time is taken before load(), so the age is measured from when the request
				// started.
				long requestTime = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long lastModified = this.loader.savedAt;
					long age = requestTime - lastModified;
					// Example: maxAge 86,400,000 (24h) and a file modified 25h ago gives an age of
					// 90,000,000, so the file is STALE. A negative age, from a modification time
					// in the future, also counts as stale. A maxAge of zero or less always reads
					// the file.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
	        			this.setStatus(PlaylistStatus.STALE);
					}
					else {
						// Status becomes FRESH before onHandleIntent checks for cancellation and
						// broadcasts.
						playlist = this.loader.getPlaylist(this);
	        			this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch( FileNotFoundException ex ) {
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of it.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch( IOException ex ) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist; 
	}
	
	/*
	 * Gets the status of the service from a wrapped context.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// The status is read from SharedPreferences, so static callers see the last persisted
		// value without a running instance. It is UNKNOWN if the key was never written. valueOf
		// throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences config = contextWrapper.getSharedPreferences( CONFIGURATION_NAME, Context.MODE_PRIVATE );
		if (config != null) {
			if ( config.contains( "STATUS" ) ) {
				String statusString = config.getString( "STATUS", PlaylistStatus.UNKNOWN.name() );
				status = PlaylistStatus.valueOf(statusString);
			}
		}
		return status;
	}
	
	/*
	 * Gets the action prefix for the Playlist Manager.
	 */
	public static String getActionPrefix() {
		return CONFIGURATION_NAME + ".";
	}

	/*
	 * Sets the current playlist.
	 */
	static void setCurrentPlaylist( Playlist playlist ) {
		// This is a static field, so it is shared by every instance and caller for the life of the
		// process.
		currentPlaylist = playlist;
	}
	
	/*
	 * Gets the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/*
	 * See whether the playlist is expanding, given the context wrapper.
	 */
	static boolean isExpanding( ContextWrapper contextWrapper ) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/*
	 * See whether the playlist is loading or expanding, given the context wrapper.
	 */
	static boolean isLoading( ContextWrapper contextWrapper ) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/*
	 * See whether the playlist is saving or expanding, given the context wrapper.
	 */
	static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/*
	 * Saves the playlist to the given filename.
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
        // A null playlist or a null or empty filename skips saving and falls through to
        // ERROR_SAVING, as an IOException does.
        if ((playlist != null) && (filename != null) && !filename.equals( "" )) {
    		this.setStatus(PlaylistStatus.SAVING);
    		
    		this.loader = new Playlist.PlaylistLoader(playlist);
    		if (this.loader != null) {
	        	try {
	        		this.loader.save( this, filename );
	        		this.setStatus(PlaylistStatus.SAVED);
			        this.broadcastSaved(filename);
			        return;
				}
	        	catch(IOException ex) {
	        		ex.printStackTrace();
	        	}
    		}
        }
		
		// If we are here, we have an error
		this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

	/*
	 * Called by the framework when the service is started.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/*
	 * Called by the framework when the service is shutting down.
	 */
	@Override
	public void onDestroy() {
		// Loading is not cancelled while a save is in progress, so destruction does not cut the
		// save short.
		if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
        	this.expander.cancel();
        }
        super.onDestroy();
	}

	/*
	 * Called by the framework when a new start command is sent to the service.
	 * New start commands are queued by the framework and will be processed in the order received by the calling client.
	 * When the queue is empty, the service automatically closes.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time. CANCEL is handled on
        // the main thread in onStartCommand.
        if (intent != null) {
        	String action = intent.getAction();
        	if (LOAD.equals(action)) {
        		this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra( FILENAME_ATTRIBUTE );
				// The default is 24 hours when the extra is absent. createLoadIntent passes 0,
				// which disables the check.
				long maxAge = intent.getLongExtra( MAX_AGE_MILLISECS, A_24H_MILLISECS );
				
				// If no filename supplied, return error
				if ((filename == null) || filename.equals( "" )) {
	        		// The status must be set first, because broadcastError copies the status field
	        		// into the intent.
	        		this.setStatus(PlaylistStatus.ERROR_LOADING);
			        this.broadcastError(filename, null);
					return;
				}
				
				// Load the playlist using this thread
				Playlist playlist = this.loadPlaylist( filename, maxAge );
				
		        // A playlist read before cancellation arrived is discarded. Once cancelled is set,
		        // it stays true for this instance, so later LOADs also end here.
		        if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
		    		this.setStatus(PlaylistStatus.CANCELLED_LOADING);
			        this.broadcastError(filename, null);
			        return;
		        }
		        // A null playlist is broadcast as NOT_LOADED, carrying the status loadPlaylist
		        // left: STALE, NOT_FOUND or ERROR_LOADING. If load() failed without throwing, the
		        // status is still LOADING.
		        if (playlist != null) {
		            // Broadcast the loaded playlist
		        	this.broadcastLoaded(playlist, filename);
		        }
		        else {
		        	this.broadcastNotLoaded( filename );
		        }
        	}
        	else if (EXPAND.equals(action)) {
        		this.setStatus(PlaylistStatus.EXPANDING);
        		Playlist playlist = null;
        		// The static field is copied once, so a concurrent setCurrentPlaylist cannot
        		// switch playlists partway through.
        		Playlist existing = currentPlaylist;
				if (existing != null) {
		        	String id = existing.id;
		        	// Missing IDs default to 0, and getStringArray(0) throws
		        	// Resources.NotFoundException.
		        	int filesResId = intent.getIntExtra(FILES_RES_ID_ATTRIBUTE, 0);
		        	int titlesResId = intent.getIntExtra(TITLES_RES_ID_ATTRIBUTE, 0);
		        	int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_ATTRIBUTE, 0);
		        	int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_ATTRIBUTE, 0);
		        	String filename = intent.getStringExtra(FILENAME_ATTRIBUTE);
		        	// An empty filename disables saving. A null filename passes this test, and
		        	// savePlaylist then reports ERROR_SAVING.
		        	boolean saveAfterExpanding = (!"".equals( filename ) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
		        	
	    			if (this.cancelled) {
		        		this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
		        		this.broadcastError( null, existing.id );
		        		return;
	    			}
	    			else if (existing != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is assigned to the field before tracks are added, so
							// onStartCommand can cancel it mid-build.
							this.expander = new Playlist.PlaylistExpander( existing.id, existing.title );
							if (this.expander != null) {
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
				        		
				        		this.expander.title = existing.title;
				        		this.expander.author = existing.author;
				        		this.expander.description = existing.description;
				        		this.expander.imageUrl = existing.imageUrl; 
				        		
				        		playlist = expander.expand( fileNames, titles, descriptions, trackTypes ).build();
							}
						}
	    			}
	    			// Cancellation is checked before success, so a playlist that was built is
	    			// dropped if the builder was cancelled.
	    			if ((this.expander != null) && this.expander.isCancelled()) {
		        		this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
		        		this.broadcastError( null, id );
	    			}
	    			else if (playlist != null) {
		        		this.setStatus( PlaylistStatus.EXPANDED );
		        		AudioService.onPlaylistExpanded( playlist );
		            	// EXPANDED is broadcast before saving. Listeners get it even if the later
		            	// save fails, and the save then broadcasts SAVED or ERROR on its own.
		            	this.broadcastExpanded( playlist, id );
	    				if (saveAfterExpanding) {
	    					this.savePlaylist( playlist, filename );
	    				}
		        	}
		        	else {
		        		this.setStatus( PlaylistStatus.ERROR_EXPANDING );
		        		this.broadcastError( null, id );
		        	}
				}
				else {
	        		// With no current playlist, the error carries neither a filename nor an id.
	        		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
			        this.broadcastError(null, null);
        		}
        	}
        	// Save the current playlist to the given filename
        	else if (SAVE.equals(action)) {
        		this.setStatus(PlaylistStatus.SAVING);
        		String filename = intent.getStringExtra(FILENAME_ATTRIBUTE);
        		// This saves whatever currentPlaylist holds when the intent is handled. If it is
        		// null, the result is ERROR_SAVING.
        		this.savePlaylist( currentPlaylist, filename );
        	}
        	else if (CANCEL.equals(action)) {
        		/* nothing else to do, this action is handled in onStartCommand() */
        	}
        }
	}	
	
	/*
	 * Called by the framework whenever a new request for the service is delivered.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)  {
		// This runs on the main thread before the intent is queued, so CANCEL reaches work already
		// in progress. The intent is still passed to super and queued, where it is a no-op.
		if ((intent != null) && CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null){
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander  != null){
				this.expander.cancel();
			}
			// stopSelf() without a start id asks the service to stop even if other intents are
			// still queued.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

    /*
     * Sets the status of the service. 
     */
    private void setStatus(PlaylistStatus status) {
		// The field feeds this instance's broadcasts. The persisted copy serves the static
		// getters.
		this.status = status;
		this.putStatus("STATUS", status);
	}
    
    /*
     * Saves a configuration preference.
     */
    private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences config = this.getSharedPreferences( CONFIGURATION_NAME, Context.MODE_PRIVATE );
		if (config != null) {
			SharedPreferences.Editor editor = config.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

    // Broadcast an intent that succeeded in loading a playlist
    private void broadcastLoaded(Playlist playlist, String filename) {
        // currentPlaylist is replaced before the broadcast, so receivers calling
        // getCurrentPlaylist get the loaded playlist.
        Intent intent = new Intent();
        // When the intent is broadcast, specify the intent's action
        intent.setAction( LOADED_ACTION );
        // Add additional information as a category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add data to the intent
        currentPlaylist = playlist;
        AudioService.onPlaylistLoaded( playlist );
        intent.putExtra(FILENAME_ATTRIBUTE, filename);
        intent.putExtra(PLAYLIST_ID_ATTRIBUTE, playlist.id);
        // Broadcasts the Intent
        this.broadcaster.sendBroadcast(intent);
    }
    
    // Broadcast an intent that succeeded in saving a playlist
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        // When the intent is broadcast, specify the intent's action
        intent.setAction( SAVED_ACTION );
        // Add additional information as a category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_ATTRIBUTE, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    // Broadcast an intent that succeeded in expanding a playlist
    private void broadcastExpanded(Playlist playlist, String id) {
        // currentPlaylist is replaced with the expanded playlist before receivers are notified.
        Intent intent = new Intent();
        // When the intent is broadcast, specify the intent's action
        intent.setAction( EXPANDED_ACTION );
        // Add additional information as a category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add data to the intent
        currentPlaylist = playlist;
        intent.putExtra(PLAYLIST_ID_ATTRIBUTE, playlist.id);
        // Broadcasts the Intent
        this.broadcaster.sendBroadcast(intent);
    }
    
    // Broadcast an intent that failed to load a playlist
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        // When the intent is broadcast, specify the intent's action
        intent.setAction( NOT_LOADED_ACTION );
        // Add additional information as a category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add data to the intent
        intent.putExtra(STATUS_ATTRIBUTE, status.name());
        intent.putExtra(FILENAME_ATTRIBUTE, filename);
        // Broadcasts the Intent
        this.broadcaster.sendBroadcast(intent);
    }
    
    // Broadcast an error intent
    private void broadcastError(String filename, String id) {
        // Filename and id extras are added only when non-null, so receivers must allow either to
        // be absent. The status comes from the field, so set it first.
        Intent intent = new Intent();

        // When the intent is broadcast, specify the intent's action and indicate that it is a default
        intent.setAction( ERROR_ACTION );
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Add data to the intent
        intent.putExtra(STATUS_ATTRIBUTE, status.name());
        if (filename != null) {
        	intent.putExtra(FILENAME_ATTRIBUTE, filename);
        }
        if (id != null) {
        	intent.putExtra(PLAYLIST_ID_ATTRIBUTE, id);
        }
        
        // Broadcasts the Intent
        this.broadcaster.sendBroadcast(intent);        
    }
}
