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
 * Loads playlists in the background. Also expands and saves playlists.
 */
public class Audioplayer_1596259739_489e2b24c5_PlaylistManager extends IntentService
{
	// The actions we can tell this service, with prefix added to avoid conflicts.
	private static final String 		ACTION_PREFIX  = "com.zenrifen.mejordemusicafunk.";
	/**
	 * Also the SharedPreferences file name, so the stored status outlives the service and can be
	 * read by other components.
	 */
	private static final String 		MY_NAME        = ACTION_PREFIX + "Audioplayer_1596259739_489e2b24c5.PlaylistManager";
	private static final String 		MY_SIMPLE_NAME = "PlaylistManager";
	static final         String 		ACTION_CANCEL  = MY_NAME + ".action.CANCEL";
	static final         String 		ACTION_LOAD    = MY_NAME + ".action.LOAD";
	static final 		 String 		ACTION_EXPAND  = MY_NAME + ".action.EXPAND";
	static final 		 String 		ACTION_SAVE    = MY_NAME + ".action.SAVE";
	
	// The parameters we can pass in the above actions, with prefix added to avoid conflicts.
	private static final String EXTRA_PREFIX  = ACTION_PREFIX + MY_SIMPLE_NAME + ".extra.";
	private static final String EXTRA_FILENAME			 = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS  = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID		 = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS			 = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING 
														 = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID    = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID   = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID    
													  = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID
													  = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	// The name of our SharedPreferences file.
	private static final String PREFS_NAME = MY_NAME;
	
	// Keys for saving things in shared preferences
	private static final String PREF_STATUS = "STATUS";
	
	// The regular working members
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus 	status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by onStartCommand and read by the worker in onHandleIntent.
	 */
	private volatile boolean			cancelled;

	// Broadcast actions
	private static final String BROADCAST_BASE  = MY_NAME + ".broadcast";
	static final String BROADCAST_PLAYLIST_LOADED    = BROADCAST_BASE + ".PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED  = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED= BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED     = BROADCAST_BASE + ".PLAYLIST_SAVED";
	static final String BROADCAST_ERROR_LOADING 	 = BROADCAST_BASE + ".ERROR";

	/**
	 * Static, so the current playlist is shared by all callers and outlives any one service
	 * instance in the process.
	 */
	private static Playlist	currentPlaylist;

	/**
	 * Constructor. Always needs an empty constructor.
	 */
	public Audioplayer_1596259739_489e2b24c5_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1596259739_489e2b24c5_PlaylistManager");
	}

	/**
	 * Called by other components to create a LOAD intent. If you start the service
	 * with this intent, when the playlist has loaded, a broadcast intent
	 * will be sent via the LocalBroadcast manager,
	 * with an action of BROADCAST_PLAYLIST_LOADED and with the playlist Id.
	 *
	 * @param context The context from which this is called.
	 * @param filename Where to load it from.
	 *
	 * @return An intent for the service PlaylistManager to consume.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_489e2b24c5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check. Without this extra, LOAD uses the 86400000
		// ms (24 hour) default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0); // disable the age check
		return intent;
	}
	/**	**************************************************************************************
	 * Loads a playlist from a file.
	 *
	 * @param filename  the name of the file
	 * @param maxAgeMilliSecs   how old the file can be in msecs
	 * @return a playlist or null if
	 *			a) the file was not found
	 *			b) the file exists but could not be loaded for some other reason
	 ****************************************************************************************/
	
	private Playlist loadPlaylist(final String filename, long maxAgeMilliSecs) 
	{
		Playlist	playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) 
		{
			try 
			{                              // Load into playlist - but need to check for errors during this process
				// Taken before reading, so the time spent reading the file does not count toward
				// its age.
				long	now = System.currentTimeMillis();
				playlistLoader.load(this,filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) 
				{       // cancelled or failed?
					long timeDifference = now - playlistLoader.savedAt;
					// Only checked when maxAgeMilliSecs > 0. A timestamp in the future (negative
					// difference) also counts as stale. Example: max 86400000 and a file 90000000
					// ms old gives STALE and a null playlist.
					if (maxAgeMilliSecs > 0 && (timeDifference < 0 || timeDifference > maxAgeMilliSecs)) 
					{   // > 0 means check for how old
					// we have a playlist but its too old
						setStatus(PlaylistStatus.STALE);
					}
					else 
					{
						// build the playlist from the loaded data
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{    // file not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
    /**	**************************************************************************************
	 * Returns the status of the service, as stored in the shared preferences of the passed in ContextWrapper.
	 ****************************************************************************************/
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) 
	{
    	// An absent key gives UNKNOWN. A stored name that matches no PlaylistStatus constant makes
    	// valueOf throw IllegalArgumentException.
    	PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
    	if (settings != null && settings.contains(PREF_STATUS)) 
    	{
    		currentStatus = PlaylistStatus.valueOf(settings.getString(
    				PREF_STATUS, 
    				PlaylistStatus.UNKNOWN.name()));
    	}
    	return currentStatus; 
    }
    /**	**************************************************************************************
	 * allows us to create intents for broadcast etc. with a consistent prefix. 
	 ****************************************************************************************/
    public static String getActionPrefix()
    {
        // Ends with "." so callers can append an action name directly.
        return MY_NAME + ".";
    }

    /**	**************************************************************************************
	 * @param playlist the playlist to make the current one
	 ****************************************************************************************/
	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;
	}
	
	/**	**************************************************************************************
	 * Saves a playlist to a file with specified filename
	 * @param playlist	the playlist to save
	 * @param filename	the filename to save as
	 ****************************************************************************************/
	private void savePlaylist(Playlist playlist, String filename) 
	{
		boolean saved;
		// A null or empty filename, or no playlist, skips writing and reports ERROR_SAVING through
		// broadcastError.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) 
			{
				// TODO log this, or rather bomb on exception!!
				return;
			}
			try 
			{
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				saved = true;
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
		else
		{
			saved = false;
		}
		
		if (!saved) 
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}	
	
	/**
	 * The field feeds the broadcasts and onDestroy. The preference feeds the static getStatus,
	 * isLoading, isSaving and isExpanding.
	 */
	private void setStatus(PlaylistStatus status) 
	{
		this.status = status;
		putStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) 
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		
		// broadcastManager is only set in onCreate, so this must not run before it.
		broadcastManager.sendBroadcast(intent);
		
	}
	
    private void putStatus(String key, PlaylistStatus value) 
	{
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	if (settings != null) 
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) 
    		{
    			editor.putString(key, value.name());
    			// commit writes synchronously, so getStatus sees the new value as soon as this
    			// returns.
    			editor.commit();
    		}
    	}
    }
    /**	**************************************************************************************
	 * @param filename the file concerned, or null
	 * @param playlistId the playlist concerned, or null
	 ****************************************************************************************/
	private void broadcastError(String filename, String playlistId) 
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_LOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
		}
	
	/**	**************************************************************************************
	 * Returns the current playlist we have or null if no playlist set.
	 * @return current playlist
	 ****************************************************************************************/
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) 
	{
		return PlaylistStatus.EXPANDING == Audioplayer_1596259739_489e2b24c5_PlaylistManager.getStatus(contextWrapper);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) 
	{
		PlaylistStatus currentStatus = Audioplayer_1596259739_489e2b24c5_PlaylistManager.getStatus(contextWrapper);
		// EXPANDING counts as loading here.
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) 
	{
		PlaylistStatus currentStatus = Audioplayer_1596259739_489e2b24c5_PlaylistManager.getStatus(contextWrapper);
		// EXPANDING also counts as saving, since an expand may end in a save.
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	/**	**************************************************************************************
	 * @see android.app.IntentService#onCreate()
	 ****************************************************************************************/
	@Override
	public void onCreate() 
	{
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

    /**	**************************************************************************************
	 * @see android.app.Service#onDestroy()
	 ****************************************************************************************/
	@Override
	public void onDestroy() 
	{
		// unless we are in the middle of saving, tell the loader to stop - service's gonna die
		if (status != PlaylistStatus.SAVING) 
		{
			if (playlistLoader != null) 
			{
				if (playlistLoader.isPending() || playlistLoader.isRunning()) 
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) 
		{
			if (playlistExpander.isPending() || playlistExpander.isRunning()) 
			{
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**	**************************************************************************************
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 ****************************************************************************************/
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// IntentService runs this on one worker thread, one intent at a time in arrival order.
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing age extra means a 24 hour limit. Intents from createLoadIntent pass 0
				// instead.
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) 
				{
					playlist = loadPlaylist(
							filename,
							maxAgeMilliSecs);
					
					// A cancel from onStartCommand may land during the load, so the flag and both
					// workers are checked before any result is broadcast.
					if (!cancelled && !(playlistLoader != null && playlistLoader.isCancelled()) && !(playlistExpander != null && playlistExpander.isCancelled())) // check for cancellation here
					{
						if (playlist != null)
						{ 
							if (playlist != null) 
							{
		    					Intent outputIntent = new Intent();
		    					outputIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		    					outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    					
		    					currentPlaylist = playlist;
		    					AudioService.onPlaylistLoaded(playlist);
		    					
		    					outputIntent.putExtra(EXTRA_FILENAME, filename);
		    					outputIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		    					
		    					broadcastManager.sendBroadcast(outputIntent);
							}
						}
						else 
						{
	    					Intent outputIntent = new Intent();
	    					outputIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    					outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					
	    					// Carries why nothing loaded, for example STALE, NOT_FOUND or
	    					// ERROR_LOADING.
	    					outputIntent.putExtra(EXTRA_STATUS, status.name());
	    					outputIntent.putExtra(EXTRA_FILENAME, filename);
	    					
	    					broadcastManager.sendBroadcast(outputIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) 
			{
				// Status stays EXPANDING until one of the outcomes below replaces it.
				setStatus(PlaylistStatus.EXPANDING);		// this is not the final status: more below
				Playlist playlist = null;
				Playlist expandedPlaylist = null;

				final Playlist unexpandedPlaylist = Audioplayer_1596259739_489e2b24c5_PlaylistManager.getCurrentPlaylist();
				if (unexpandedPlaylist != null) 
				{
					final String unexpandedPlaylistId = unexpandedPlaylist.id;
					// Missing extras default to 0. All four ids are passed straight to
					// getStringArray, so callers must supply them.
					final int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, because "".equals(null) is false.
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean shouldSave = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					}
					else if (unexpandedPlaylist != null) 
					{
						Resources resources = getResources();
						if (resources != null) 
						{
							playlistExpander = new Playlist.PlaylistExpander(
									unexpandedPlaylist.id,
									unexpandedPlaylist.title);
							
							if (playlistExpander != null) 
							{
								// build arrays of all the files etc that need to 
								// be loaded
								final String[] files        = resources.getStringArray(filesResId);
								final String[] titles       = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes   = resources.getStringArray(trackTypesResId);
								
								playlistExpander.title 				= unexpandedPlaylist.title;
								playlistExpander.author	= unexpandedPlaylist.author;
								playlistExpander.description		= unexpandedPlaylist.description;
								playlistExpander.imageUrl  		= unexpandedPlaylist.imageUrl;
								playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// if we cancelled it will be visible in the expander
					if (playlistExpander != null && playlistExpander.isCancelled()) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
					else if (playlist != null) 
					{	// we got a result
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist, before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(playlist);
						currentPlaylist = playlist;
						expandedPlaylist = playlist;
					}
					else 
					{
						expandedPlaylist = null;
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
					
					if (expandedPlaylist != null) 
					{
    					Intent outputIntent = new Intent();
    					outputIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    					outputIntent.addCategory(Intent.CATEGORY_DEFAULT);

    					currentPlaylist = expandedPlaylist;
    					
    					outputIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    					
    					// The expanded playlist is kept in memory as the current playlist.
    		        	broadcastManager.sendBroadcast(outputIntent);
						
						
						if (shouldSave) 
						{		// should we be saving the playlist?
							// Runs after the EXPANDED broadcast, so receivers get that before
							// SAVED or the save error.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist this reports ERROR_SAVING.
				savePlaylist(Audioplayer_1596259739_489e2b24c5_PlaylistManager.getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) 
			{
				// setting the state to cancelling is handled in onStartCommand as this gets called even when service is commencing 
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null) 
		{
			// onStartCommand runs on the main thread as soon as the intent arrives, before queued
			// work. So a cancel can reach a load or expand that is already running.
			if (ACTION_CANCEL.equals(intent.getAction())) 
			{
				cancelled = true;
				if (playlistLoader != null) 
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) 
				{
					playlistExpander.cancel();
				}
				// stopSelf here ends the service once its pending work is done, and onDestroy then
				// cancels any loader or expander still running.
				stopSelf();
			}
		}
		// The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	

}
