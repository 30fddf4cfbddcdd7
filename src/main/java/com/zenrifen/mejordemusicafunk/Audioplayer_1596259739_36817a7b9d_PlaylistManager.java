/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus twice: in
 * a volatile field and in private shared preferences. Because of the persisted copy, the static
 * is* helpers can check progress from any component without binding to the service. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which later expand and save requests
 * read, so a load or a setCurrentPlaylist call must come first. Cancel requests are caught in
 * onStartCommand on the main thread, where they flag the running loader or expander while the
 * worker is still busy.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259739_36817a7b9d_PlaylistManager extends IntentService
{
	/**
	 * Only action and broadcast names use this prefix; the extra keys below use a different
	 * string, so receivers must use these constants rather than build the names themselves.
	 */
	private static final String PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_36817a7b9d.PlaylistManager.";

	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String SHARED_PREFS_BASE_DIR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_36817a7b9d.PlaylistManager";
	public static final String SHARED_PREFS_KEY_STATUS = "STATUS";

	/**
	 * Zero means no age limit, because loadPlaylist checks age only when maxAge is above this
	 * value.
	 */
	public static final long MAX_AGE_UNDEFINED = 0L;
	public static final long MAX_AGE_ONE_DAY = DateUtils.DAY_IN_MILLIS;

	/**
	 * Static so it outlives each service instance, which IntentService stops once its queue is
	 * empty; callers share it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; the broadcasts read this copy rather than the
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//----------------------------------------------------------------------------------------------
	public Audioplayer_1596259739_36817a7b9d_PlaylistManager()
	{
		super(Audioplayer_1596259739_36817a7b9d_PlaylistManager.class.getSimpleName());
	}

	//----------------------------------------------------------------------------------------------
	private void broadcastError(final String filename, final String playlistId)
	{
		// Receivers get the status name, for example NOT_FOUND or CANCELLED_LOADING, so they can
		// tell which failure occurred; the filename and id are added only when known.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}

	//----------------------------------------------------------------------------------------------
	private void broadcastSaved(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	//----------------------------------------------------------------------------------------------
	static Intent createLoadIntent(Context context, String filename)
	{
		// Requests a load with no age limit, so any saved playlist that is found is accepted;
		// onHandleIntent would otherwise default to one day.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259739_36817a7b9d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_UNDEFINED);
		return intent;
	}

	//----------------------------------------------------------------------------------------------
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	//----------------------------------------------------------------------------------------------
	public static String getActionPrefix()
	{
		return PREFIX;
	}

	//----------------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	//----------------------------------------------------------------------------------------------
	static boolean isLoading(ContextWrapper context)
	{
		// Reads the persisted status, so the answer reflects the last state any service instance
		// wrote, even after that instance stopped. EXPANDING counts as loading here and also
		// counts as saving in isSaving.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	//----------------------------------------------------------------------------------------------
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	//----------------------------------------------------------------------------------------------
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null)
		{
			try 
			{
				// The time is taken before loading, so age is measured from the request. Example:
				// a maxAge of one day (86,400,000 ms) and a savedAt two days earlier give an age
				// of 172,800,000, which is above the limit, so the status becomes STALE and null
				// is returned. An age below zero, meaning a save time in the future, is stale too.
				long timestamp = System.currentTimeMillis();
				playlistStore.load(this, filename);

				// If the loader was cancelled or failed, nothing is returned and the status is
				// left as the caller set it.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
				{
					long playlistAge = timestamp - playlistStore.savedAt;

					if (maxAge > MAX_AGE_UNDEFINED && (playlistAge < 0 || playlistAge > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file maps to NOT_FOUND rather than ERROR_LOADING.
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

	//----------------------------------------------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_BASE_DIR, ContextWrapper.MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains(SHARED_PREFS_KEY_STATUS))
			{
				// The stored string must be a PlaylistStatus name, since valueOf throws
				// IllegalArgumentException for any other value.
				status = PlaylistStatus.valueOf( prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()) );
			}
		}

		return status;
	}

	//----------------------------------------------------------------------------------------------
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast carrying the filename.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);

			if (playlistStore == null)
			{
				return;
			}

			try 
			{
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the error path below, which only an IOException from save
				// falls through to.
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

	//----------------------------------------------------------------------------------------------
	private void saveStatus(String key, PlaylistStatus newStatus)
	{
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_BASE_DIR, ContextWrapper.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// sees the new value.
				editor.commit();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(SHARED_PREFS_KEY_STATUS, newStatus);
	}

	//----------------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish even when the service is destroyed; loads and
		// expansions that are still running or pending are cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStore != null)
			{
				if (playlistStore.isRunning() || playlistStore.isPending())
				{
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null)
		{
			if (playlistExpander.isRunning() || playlistExpander.isPending())
			{
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while onHandleIntent is still busy instead of waiting behind earlier work.
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (playlistStore != null)
				{
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, loads accept only playlists saved within the last day;
				// createLoadIntent passes 0 to lift the limit.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_ONE_DAY);
				Playlist playlist = null;

				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAge);
					
					// Checked after loadPlaylist returns, so a cancel that arrived mid-load wins
					// over whatever the load produced.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored and handed to AudioService before the broadcast goes
					// out, so receivers that call getCurrentPlaylist see the new playlist.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				else
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, such as STALE or
					// NOT_FOUND.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;
				// Expands whatever playlist was last loaded or expanded; if there is none, the
				// request fails with ERROR_EXPANDING and a null id.
				final Playlist source = currentPlaylist;
				String playlistId = null;

				if (source != null)
				{
					playlistId = source.id;
					// Each resource id defaults to 0 when its extra is missing; the four string
					// arrays are then looked up from the app resources by these ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The save flag is read only when the filename is not empty.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else
					{
						if (source != null)
						{
							final Resources res = getResources();

							if (res != null)
							{
								playlistExpander = new Playlist.PlaylistExpander(source.id, source.title);

								if (playlistExpander != null)
								{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.title = source.title;
									playlistExpander.author = source.author;
									playlistExpander.description = source.description;
									playlistExpander.imageUrl = source.imageUrl;
									// The expander takes the source id, title, author, description
									// and image URL, and the new playlist is built from the four
									// arrays.
									expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// A cancel sent through onStartCommand during expand() shows up here through
					// the expander's own state.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);

						if (expanded != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the current playlist, so a later save or expand works on
							// the expanded one.
							currentPlaylist = expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}

						// The save goes through savePlaylist, so its SAVED or error broadcast
						// follows the EXPANDED one.
						if (saveAfterExpanding)
						{
							savePlaylist(expanded, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves the current playlist; savePlaylist sets SAVING again and handles a null
				// playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}
}
