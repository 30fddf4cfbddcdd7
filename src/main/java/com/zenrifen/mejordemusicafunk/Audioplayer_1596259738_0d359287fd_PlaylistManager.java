/*
 * An IntentService that loads, expands and saves a playlist on its worker thread for LOAD, EXPAND,
 * SAVE and CANCEL actions, and reports each outcome with a local broadcast. Each step records a
 * PlaylistStatus both in a volatile field and in SharedPreferences, so other components can query
 * it through readStatus and the static is… helpers without binding to the service. The playlist
 * that is loaded or expanded is kept in the static currentPlaylist, and EXPAND and SAVE read it
 * from there, so they need an earlier LOAD or setCurrentPlaylist. CANCEL is caught in
 * onStartCommand on the main thread, where it sets flags that the worker checks after loading or
 * expanding.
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

public class Audioplayer_1596259738_0d359287fd_PlaylistManager extends IntentService
{
	/**
	 * Prefix for the action strings, the broadcast actions and the preferences file name, so
	 * senders and receivers must build names from this same value.
	 */
	private static final String _ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0d359287fd";

    /**
     * The FILENAME key is used both in request intents and in the outgoing LOADED, NOT_LOADED,
     * SAVED and ERROR broadcasts.
     */
    private static final String _FILENAME_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".FILENAME";
    private static final String _FILES_RES_ID_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".FILES_RES_ID";
    private static final String _TRACK_TYPES_RES_ID_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".TRACK_TYPES_RES_ID";
    private static final String _TITLES_RES_ID_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".TITLES_RES_ID";
    private static final String _DESCRIPTIONS_RES_ID_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".DESCRIPTIONS_RES_ID";
    private static final String _PLAYLIST_ID_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".PLAYLIST_ID";
    private static final String _SAVE_AFTER_EXPANDING_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".SAVE_AFTER_EXPANDING";
    
    /**
     * LOAD reads this key with a default of one day (1000 * 60 * 60 * 24 = 86,400,000 ms) when the
     * extra is absent.
     */
    private static final String _MAX_AGE_MILLISECS_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".MAX_AGE_MILLISECS";
    
	/**
	 * Carries PlaylistStatus.name() in the error and not-loaded broadcasts, so receivers can tell
	 * why a step ended.
	 */
	private static final String _STATUS_EXTRA_KEY = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra" + "" + ".STATUS";
	
	private static final String _PLAYLIST_LOADED_BROADCAST = _ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String _PLAYLIST_NOT_LOADED_BROADCAST = _ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String _PLAYLIST_EXPANDED_BROADCAST = _ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String _PLAYLIST_SAVED_BROADCAST = _ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String _ERROR_BROADCAST = _ACTION_PREFIX + ".PlaylistManager.broadcast.ERROR";
	
	/**
	 * The status is stored under this file and key, so it can be read without a service instance.
	 */
	private static final String _SHARED_PREFS = _ACTION_PREFIX + ".PlaylistManager";
	private static final String _STATUS_KEY = "STATUS";
	
	/**
	 * Static, so it is shared by every instance of the service and stays set after the service
	 * stops; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	volatile private boolean cancelled;
	
	/**
	 * Holds the loader of the current load or save so that CANCEL and onDestroy can set its state
	 * to CANCELLED from the main thread.
	 */
	volatile private Playlist.PlaylistLoader playlistFile;
	
	volatile private Playlist.PlaylistExpander playlistExpander;
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1596259738_0d359287fd_PlaylistManager()
	{
		// The name is passed to IntentService as the name of its worker thread.
		super(Audioplayer_1596259738_0d359287fd_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Sets a maximum age of 0, which loadPlaylist treats as "accept any age", so the one-day
	 * default in onHandleIntent applies only to LOAD intents that lack the extra.
	 */
	static Intent createLoadIntent(final Context context, final String fullFileName)
	{
		Intent intent = null;
		
		intent = new Intent(_ACTION_PREFIX + ".PlaylistManager.action.LOAD", null, context,
				Audioplayer_1596259738_0d359287fd_PlaylistManager.class);
		
		intent.putExtra(_FILENAME_EXTRA_KEY, fullFileName);
		
		intent.putExtra(_MAX_AGE_MILLISECS_EXTRA_KEY, 0L);
		
		return intent;
	}
	
	/**
	 * Returns the playlist only when it loaded and is fresh, and returns null otherwise. A missing
	 * file gives NOT_FOUND, any other IOException gives ERROR_LOADING, and a stale file gives
	 * STALE. A loader that was cancelled or failed without throwing leaves the status at the
	 * LOADING value set by the caller.
	 */
	private Playlist loadPlaylist(final String fullFileName, final long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile != null) try
		{
			// The time is taken before the load, so the age is measured from when loading started.
			final long currentTime = System.currentTimeMillis();
			
			playlistFile.load(this, fullFileName);
			
			if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
			{
				// Example: with a maximum age of 86,400,000 and savedAt 90,000,000 ms before
				// currentTime, the age is above the maximum, so the result is STALE. A negative
				// age, meaning savedAt is later than currentTime, also counts as stale.
				final long age = currentTime - playlistFile.savedAt;
				
				// a non-positive maximum age accepts a playlist of any age
				if (!(maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)))
				{
					playlist = playlistFile.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. A stored string that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(_SHARED_PREFS, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(_STATUS_KEY)) 
		{
			readStatus = PlaylistStatus.valueOf(prefs.getString(_STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return readStatus;
	}
	
	/**
	 * Adding "action.LOAD", "action.EXPAND", "action.SAVE" or "action.CANCEL" to this value gives
	 * the exact action strings that onHandleIntent and onStartCommand match.
	 */
	public static String getActionPrefix()
	{
		return _ACTION_PREFIX + ".PlaylistManager.";
	}
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an error
	 * broadcast. On success the method sets SAVED, broadcasts and returns early. An IOException
	 * falls through to the same ERROR_SAVING path.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new Playlist.PlaylistLoader(playlist);
			
			if (playlistFile == null) 
				return;
			
			try
			{
				playlistFile.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastSaved(filename);
				
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * The field must be set before broadcastError or the not-loaded broadcast runs, because both
	 * copy status.name() into their extras.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		
		saveStatus(_STATUS_KEY, status);
	}

	private void broadcastSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(_PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(_FILENAME_EXTRA_KEY, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit() writes to disk before it returns, so readStatus in another component sees the new
	 * status as soon as setStatus finishes.
	 */
	private void saveStatus(final String key, final PlaylistStatus status)
	{
		SharedPreferences prefs = null;
		
		SharedPreferences.Editor prefsEditor = null;
		
		prefs = this.getSharedPreferences(_SHARED_PREFS, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			prefsEditor = prefs.edit();
			
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * The filename and playlist id extras are added only when they are non-null, so receivers must
	 * allow for either one to be missing.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		
		intent.setAction(_ERROR_BROADCAST);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(_STATUS_EXTRA_KEY, status.name());
		
		if (filename != null)
			intent.putExtra(_FILENAME_EXTRA_KEY, filename);
		
		if (playlistId != null)
			intent.putExtra(_PLAYLIST_ID_EXTRA_KEY, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the stored status, not the field, so they work from any context and
	 * reflect the last status written by any instance.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// onCreate runs before any onHandleIntent call, so every broadcast below has a manager to
		// use.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader that is pending or running is cancelled unless a save is in progress, so an
		// ongoing save is left to finish.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			if ((_ACTION_PREFIX + ".PlaylistManager.action.LOAD").equals(action)) 
			{
				// LOADING is stored before validation, so a status check during the load reports
				// it.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(_FILENAME_EXTRA_KEY);
				
				final long maxAgeMillisecs = intent.getLongExtra(_MAX_AGE_MILLISECS_EXTRA_KEY, 1000L * 60L * 60L * 24L);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
					
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// The flags are checked after the load returns because CANCEL can arrive on the
				// main thread during loading. Any set flag turns the result into
				// CANCELLED_LOADING, even when a playlist was read.
				if (cancelled == false && (playlistFile == null || playlistFile.isCancelled() == false)
						&& (playlistExpander == null || playlistExpander.isCancelled() == false))
				{
					if (playlist != null)
					{
						if (playlist != null)
						{
							final Intent loadedIntent = new Intent();
							
							loadedIntent.setAction(_PLAYLIST_LOADED_BROADCAST);
							
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The current playlist is set and AudioService is notified before the
							// broadcast, so receivers can call getCurrentPlaylist to get the new
							// playlist.
							setCurrentPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);

							loadedIntent.putExtra(_FILENAME_EXTRA_KEY, filename);
							loadedIntent.putExtra(_PLAYLIST_ID_EXTRA_KEY, playlist.id);
							
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						final Intent notLoadedintent = new Intent();
						
						notLoadedintent.setAction(_PLAYLIST_NOT_LOADED_BROADCAST);
						
						notLoadedintent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
						// loader failed or was cancelled without an exception.
						notLoadedintent.putExtra(_STATUS_EXTRA_KEY, status.name());
						
						notLoadedintent.putExtra(_FILENAME_EXTRA_KEY, filename);
						
						broadcastManager.sendBroadcast(notLoadedintent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if ((_ACTION_PREFIX + ".PlaylistManager.action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlistToExpand = getCurrentPlaylist();
				
				if (playlistToExpand != null)
				{
					final String playlistId = playlistToExpand.id;
					
					// Each id must name a string-array resource, because all four are passed
					// directly to getStringArray.
					final int filesResId = intent.getIntExtra(_FILES_RES_ID_EXTRA_KEY, 0);
					
					final int titlesResId = intent.getIntExtra(_TITLES_RES_ID_EXTRA_KEY, 0);
					
					final int descriptionsResId = intent.getIntExtra(_DESCRIPTIONS_RES_ID_EXTRA_KEY, 0);
					
					final int trackTypesResId = intent.getIntExtra(_TRACK_TYPES_RES_ID_EXTRA_KEY, 0);
					
					final String dbFileName = intent.getStringExtra(_FILENAME_EXTRA_KEY);
					
					boolean saveAfterExpanding = false;
					
					// The save request is read only when dbFileName is not the empty string. A
					// null dbFileName still passes this check, and savePlaylist then rejects it
					// with ERROR_SAVING.
					if ("".equals(dbFileName) == false)
						saveAfterExpanding = intent.getBooleanExtra(_SAVE_AFTER_EXPANDING_EXTRA_KEY, false);
					
					Playlist expandedPlaylist = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						final Resources resources = getResources();
						
						if (resources != null)
						{
							playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							
							if (playlistExpander != null) 
							{
								String[] filesArray = null;
								
								String[] titlesArray = null;
								
								String[] descriptionsArray = null;
								
								String[] trackTypesArray = null;
								
								filesArray = resources.getStringArray(filesResId);
								
								titlesArray = resources.getStringArray(titlesResId);
								
								descriptionsArray = resources.getStringArray(descriptionsResId);
								
								trackTypesArray = resources.getStringArray(trackTypesResId);
								
								// Copies the source playlist's cache and metadata settings into
								// the expander before expanding.
								playlistExpander.metadataCacheEnabled = playlistToExpand.metadataCacheEnabled;
								playlistExpander.playlistCacheEnabled = playlistToExpand.playlistCacheEnabled;
								playlistExpander.inBuiltMetadataPolicy = playlistToExpand.inBuiltMetadataPolicy;
								playlistExpander.cached = playlistToExpand.cached;
								
								expandedPlaylist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
							}
						}
					}

					if (playlistExpander != null)
					{
						// A cancel during expand discards the built playlist, and
						// currentPlaylist keeps the unexpanded one.
						if (playlistExpander.isCancelled() == true)
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							
							broadcastError(null, playlistId);
							
							return;
						}
					}
					
					// On success the steps run in this order: EXPANDED is stored, AudioService is
					// notified, currentPlaylist is replaced, the expanded broadcast is sent, and
					// then the optional save to dbFileName runs, which sends its own saved or
					// error broadcast.
					if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null)
						{
							final Intent expandedIntent = new Intent();
							
							expandedIntent.setAction(_PLAYLIST_EXPANDED_BROADCAST);
							
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							setCurrentPlaylist(expandedPlaylist);

							expandedIntent.putExtra(_PLAYLIST_ID_EXTRA_KEY, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding == true)
						{
							savePlaylist(expandedPlaylist, dbFileName);

							return;
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
						
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
					return;
				}
			}
			else if ((_ACTION_PREFIX + ".PlaylistManager.action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// With no current playlist, or with no filename extra, savePlaylist moves the
				// status from SAVING to ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(),	intent.getStringExtra(_FILENAME_EXTRA_KEY));
			}
			else if ((_ACTION_PREFIX + ".PlaylistManager.action.CANCEL").equals(action))
			{
				// handled by onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			// cancelling is handled here so that it takes effect while another intent is being processed
			if ((_ACTION_PREFIX + ".PlaylistManager.action.CANCEL").equals(action))
			{
				cancelled = true;
				
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
