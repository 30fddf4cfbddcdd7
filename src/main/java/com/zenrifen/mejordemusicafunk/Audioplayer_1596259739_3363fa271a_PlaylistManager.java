/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a saved
 * playlist file, expanding the shared current playlist from string-array resources, and saving it.
 * Each step records a status through setStatus, which writes both a field and SharedPreferences,
 * so other components can poll it through the static readers. Results go out as local broadcasts
 * that carry the status name, filename and playlist id. onStartCommand runs on the main thread and
 * handles cancel requests at once by flagging the loader and expander that onHandleIntent is busy
 * with. The static currentPlaylist is the input to expand and save and the output of load and
 * expand.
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

public class Audioplayer_1596259739_3363fa271a_PlaylistManager extends IntentService
{
	/**
	 * Action strings route requests in onHandleIntent; only ACTION_CANCEL is also checked earlier,
	 * in onStartCommand.
	 */
	private static final String ACTION_LOAD =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use a shorter prefix than the actions and broadcasts, so receivers must use these
	 * exact strings.
	 */
	private static final String EXTRA_FILENAME =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * readStatus reads KEY_STATUS from this preferences file, which persistStatus writes.
	 */
	private static final String PREFS_NAME =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStatus 	status = PlaylistStatus.UNKNOWN;
	private volatile boolean 			cancelled;
	private volatile Playlist.PlaylistLoader 	loader;
	private volatile Playlist.PlaylistExpander 	expander;
	private LocalBroadcastManager 		broadcastManager;

	/**
	 * Static, so the playlist outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist 			currentPlaylist;
	
	public Audioplayer_1596259739_3363fa271a_PlaylistManager()
	{
		super("Audioplayer_1596259739_3363fa271a_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted; a load intent without this extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_3363fa271a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * The returned string is the leading part of every ACTION_ and BROADCAST_ constant, but not of
	 * the EXTRA_ keys.
	 */
	public static String getActionPrefix()
	{
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_3363fa271a.PlaylistManager.";
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Set before any intent is handled; every broadcast helper depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// During a save the loader field holds the writer, so it is left alone; a pending or
		// running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && 
				(loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * A cancel intent is acted on here, before it is queued, so it takes effect while an earlier
	 * intent is still running; it is still passed to super and later reaches onHandleIntent, where
	 * it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which repeats the cancellation checks.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted before the work starts, so isLoadingOrExpanding reports it
				// during the load.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
		
				// A null or empty filename gives ERROR_LOADING and an error broadcast; with a null
				// name the broadcast has no filename extra.
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = null;
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation wins over any result: a playlist returned by loadPlaylist is
					// dropped, and CANCELLED_LOADING overwrites the status it set.
					if (cancelled || 
							(loader != null && loader.isCancelled()) || 
							(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// currentPlaylist is set before AudioService and the receivers are
							// told, so getCurrentPlaylist already returns the new playlist; the
							// status stays FRESH from loadPlaylist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING when the loader reported failure.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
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
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once, so a setCurrentPlaylist call during the expansion does not change
				// which playlist is expanded.
				Playlist playlistToExpand = currentPlaylist;
				
				if (playlistToExpand != null)
				{
					final String playlistId = playlistToExpand.id;
					
					// All four extras must hold valid array ids: the default 0 is not a resource
					// id, and getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);


					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Only an empty filename turns this off; a null filename still allows the
					// save, which then ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding = (!"".equals(filename)) && 
							intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false); 
							
					// A cancel that arrives before the expander exists ends the job here with the
					// playlist id.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						final Resources resources = getResources();
						
						if (resources != null)
						{
							// Stored in the field so onStartCommand and onDestroy can cancel it
							// while expand runs; the metadata copied below carries the current
							// playlist's title, author, description and image into the new one.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
						
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								expander.title = playlistToExpand.title;
								expander.author = playlistToExpand.author;
								expander.description = playlistToExpand.description;
								expander.imageUrl = playlistToExpand.imageUrl;
								// The four arrays are passed side by side to expand, and build
								// returns a new Playlist rather than changing playlistToExpand.
								playlist = expander.expand(
									files, 
									titles,
									descriptions, 
									trackTypes).build();
							}
						}
					}
					
					// A cancel during expand discards any built playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					}
					else if (playlist != null)
					{
						// The status goes to EXPANDED first; a save that follows moves it to
						// SAVING, then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService gets the newly built playlist, which also becomes
						// currentPlaylist.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = playlist;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
				else
				{
					// With no current playlist to expand, the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever currentPlaylist holds; a null playlist or filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and its age is within
	 * range. It sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves LOADING on cancel or
	 * failure; the loader goes in the field so it can be cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{						
				// Example: with a one-day limit of 86400000 and a file saved two days earlier, the
				// age is 172800000, so the status is STALE and null is returned. A negative age,
				// where savedAt is later than now, is also stale, and a limit of 0 or less skips
				// the check.
				final long unloadedPlaylistTimestamp = System.currentTimeMillis();
				
				loader.load(Audioplayer_1596259739_3363fa271a_PlaylistManager.this, filename);
				
				if (loader.isCancelled() || loader.hasFailed())
				{
					// cancelled or failed: no playlist
				}
				else
				{
					final long unloadedPlaylistAgeMillis = unloadedPlaylistTimestamp - loader.savedAt;
					
					if (maxAgeMillis > 0 && 
							(unloadedPlaylistAgeMillis < 0 || unloadedPlaylistAgeMillis > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.getPlaylist(Audioplayer_1596259739_3363fa271a_PlaylistManager.this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to give NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Wraps the playlist in a new loader that replaces the field and writes it; on success the
	 * early return skips the error tail. Invalid input or an IOException gives ERROR_SAVING and an
	 * error broadcast with the filename, if any, and no id.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null)
			{
				try
				{
					loader.save(Audioplayer_1596259739_3363fa271a_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null); // no playlist id
	}
	
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		// commit writes synchronously on the worker thread, so a reader sees the new status as
		// soon as this returns.
		persistStatus(KEY_STATUS, newStatus);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always sent; filename and id are added only when non-null.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void persistStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; otherwise parses the stored enum name. It
	 * reads preferences, not a live service, so it works when the service is not running.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null && preferences.contains(KEY_STATUS))
		{
			status  = PlaylistStatus.valueOf(
				preferences.getString(
					KEY_STATUS, 
						PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Like the two helpers below, this compares the last persisted status, not live work.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING); 		
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus readStatus = readStatus(context);
		
		return (readStatus == PlaylistStatus.LOADING || 
				readStatus == PlaylistStatus.EXPANDING); 		
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus readStatus = readStatus(context);
		
		return (readStatus == PlaylistStatus.SAVING || 
				readStatus == PlaylistStatus.EXPANDING); 		
	}
	
	/**
	 * Replaces the playlist that later ACTION_EXPAND and ACTION_SAVE requests act on.
	 */
	static void setCurrentPlaylist(Playlist newCurrentPlaylist)
	{
		currentPlaylist = newCurrentPlaylist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
}
