/*
 * Runs playlist loading, expanding and saving as requests queued to a background IntentService,
 * and reports each outcome through local broadcasts. A LOAD reads a playlist file and, if it is
 * recent enough, makes it the static current playlist. An EXPAND builds a fuller playlist from
 * that current one plus four string-array resources, and can then save it. A SAVE writes the
 * current playlist to a file. Status changes go through setStatus, which sets the volatile field
 * and also persists it to shared preferences, where the static loadStatus helpers read it; a
 * CANCEL is caught in onStartCommand, before the queue, and sets flags that the handlers check
 * after their work returns.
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

/**
 * IntentService handles one intent at a time on a worker thread, so the LOAD, EXPAND and SAVE
 * branches never overlap, while onStartCommand and onDestroy run on the main thread; that is why
 * the task and flag fields are volatile.
 */
public class Audioplayer_1596259739_be2eef623e_PlaylistManager extends IntentService
{
	public static final String ACTION_PREFIX =
		"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_be2eef623e.PlaylistManager.";

	public static final String ACTION_LOAD     = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE     = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND   = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL   = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	public static final String ACTION_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED      = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_ERROR               = BROADCAST_PREFIX + "ERROR";

	public static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";

	public static final String EXTRA_STATUS		= EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILENAME               = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_FILES_RES_ID           = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID          = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID    = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID     = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID            = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING   = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * A value of zero or less makes loadPlaylist accept a file of any age; when the extra is
	 * absent, onHandleIntent uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS      = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Static so it outlives each service instance: an IntentService stops once its queue is empty,
	 * yet a later EXPAND or SAVE still reads the playlist stored by an earlier LOAD or EXPAND.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread; nothing resets it,
	 * so once set, every later LOAD or EXPAND handled by the same instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * In-memory copy of the last status; the not-loaded and error broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy mark it cancelled from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1596259739_be2eef623e_PlaylistManager()
	{
		super( "Audioplayer_1596259739_be2eef623e_PlaylistManager" );
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Builds a LOAD request with a max age of 0, so loadPlaylist accepts the file whatever its age
	 * instead of using the one-day default for a missing extra.
	 */
	static Intent createLoadIntent( Context context, String filename )
	{
		Intent intent = new Intent( ACTION_LOAD, null,
						context, Audioplayer_1596259739_be2eef623e_PlaylistManager.class );
						intent.putExtra( EXTRA_FILENAME, filename );
						intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted status, so it reflects the last state recorded even when no service
	 * instance is running.
	 */
	static boolean isExpanding( ContextWrapper contextWrapper )
	{
		return loadStatus( contextWrapper ) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading( ContextWrapper contextWrapper )
	{
		PlaylistStatus status = loadStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING ) ||
				( status == PlaylistStatus.EXPANDING );
	}

	/**
	 * Counts EXPANDING as saving too, because an EXPAND can end with savePlaylist when its save
	 * extra is set.
	 */
	static boolean isSaving( ContextWrapper contextWrapper )
	{
		PlaylistStatus status = loadStatus( contextWrapper );
		return ( status == PlaylistStatus.SAVING ) ||
				( status == PlaylistStatus.EXPANDING );
	}

	/**
	 * Returns UNKNOWN when the key is absent; saveStatus stores name(), which valueOf turns back
	 * into the constant, and valueOf throws IllegalArgumentException for any string that is not a
	 * constant name.
	 */
	static PlaylistStatus loadStatus( ContextWrapper contextWrapper )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Must name the same preferences file as saveStatus, or the status written there is never
		// seen here.
		SharedPreferences pref = contextWrapper.getSharedPreferences(
				"com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_be2eef623e.PlaylistManager",
				MODE_PRIVATE );

		if( ( pref != null ) && ( pref.contains( "STATUS" ) ) )
		{
			status = PlaylistStatus.valueOf( pref.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}

		return status;
	}

	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the file synchronously through a fresh loader kept in fileTask so that a cancel can
	 * reach it, then accepts the result only if savedAt lies within maxAgeMillis of the time taken
	 * before the read. Example: maxAgeMillis 86400000 and a file saved 90000000 ms earlier gives
	 * age 90000000, so the status becomes STALE and null is returned. A cancelled or failed load
	 * returns null and leaves the status the caller set.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillis )
	{
		Playlist loadedPlaylist = null;

		fileTask = new Playlist.PlaylistLoader();

		if( fileTask != null )
		{
			try
			{
				long currentTime = System.currentTimeMillis();

				fileTask.load( this, filename );

				if(! fileTask.isCancelled() )
				{
					if( ! fileTask.hasFailed() )
					{
						long age = currentTime - fileTask.savedAt;

						// A negative age, from a savedAt later than now, counts as stale unless
						// maxAgeMillis of zero or less turns the check off.
						if( ( maxAgeMillis <= 0 ) || ( ( age >= 0 ) && ( age <= maxAgeMillis ) ) )
						{
							loadedPlaylist = fileTask.getPlaylist( this );

							setStatus( PlaylistStatus.FRESH );
						}
						else
						{
							setStatus( PlaylistStatus.STALE );
						}
					}
				}
			}
			catch( FileNotFoundException e )
			{
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// before the general one; the caller then sends a not-loaded broadcast carrying
				// NOT_FOUND.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( IOException e )
			{
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Writes the playlist through a new loader that wraps it, then reports SAVED and sends a saved
	 * broadcast. A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast that carries the filename.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		if( ( playlist != null ) && ( filename != null ) && ( ! "".equals( filename ) ) )
		{
			this.setStatus( PlaylistStatus.SAVING );

			fileTask = new Playlist.PlaylistLoader( playlist );
			if( fileTask != null )
			{
				try {
					fileTask.save( this, filename );

					setStatus( PlaylistStatus.SAVED );

					broadcastSaved( filename );

					// Returning here keeps the success path from reaching the error status below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		this.setStatus( PlaylistStatus.ERROR_SAVING );
		this.broadcastError( filename, null );
	}

	@Override
	public void onCreate ()
	{
		super.onCreate();

		// Every broadcast helper uses this manager; onCreate runs before any intent is delivered,
		// so it is set by then.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy ()
	{
		// A save in progress is left to finish. A pending or running load is only marked
		// cancelled, and a running or pending expander is cancelled.
		if( ( status != PlaylistStatus.SAVING ) &&
				( fileTask != null ) )
		{
			if( fileTask.isRunning() || fileTask.isPending() )
			{
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if( expander != null )
		{
			if( expander.isRunning()
					|| expander.isPending() )
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		// Each branch sets a starting status first, so loadStatus reports LOADING, EXPANDING or
		// SAVING while the work runs.
		if( intent != null )
		{
			String action = intent.getAction();

			if( ACTION_LOAD.equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );

				String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Defaults to one day.
				long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS,
										86400000L );

				// An empty or missing filename never reaches loadPlaylist; it ends with
				// ERROR_LOADING and an error broadcast.
				if( ( filename != null ) && ( ! "".equals( filename ) ) )
				{
					Playlist playlist = loadPlaylist(  filename, maxAgeMillis );

					// Cancellation is checked before the result, so a playlist read just before a
					// cancel is still dropped and CANCELLED_LOADING is reported.
					if( cancelled ||
							( ( fileTask != null ) && fileTask.isCancelled() ) ||
							( ( expander != null ) && expander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else if( playlist != null )
					{
						broadcastLoaded( filename, playlist );
					}
					else
					{
						// Reached for STALE, NOT_FOUND and ERROR_LOADING, and for a load the
						// loader marked failed, in which case the broadcast status still reads
						// LOADING.
						broadcastNotLoaded( filename );
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );

				// Expand the playlist kept from the last LOAD or EXPAND.
				//
				Playlist playlistToExpand = getCurrentPlaylist();

				if( playlistToExpand != null )
				{
					Playlist playlist = null;

					String playlistId = playlistToExpand.id;

					// A missing resource-id extra gives 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not resolve to a string
					// array.
					int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra( EXTRA_FILENAME );
					// A save needs the flag and a filename that is not empty; a missing filename
					// passes this test and is then rejected by savePlaylist with ERROR_SAVING.
					boolean save = ! "".equals( filename ) &&
							intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

					// A cancel that arrived before this point ends the request before any
					// resources are read.
					if( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistToExpand.id );
						return;
					}
					else if( playlistToExpand != null )
					{
						Resources resources = getResources();

						if( resources != null )
						{
							// Stored in the field before expand runs, so onStartCommand or
							// onDestroy can cancel it part way through.
							expander =
									new Playlist.PlaylistExpander( playlistToExpand.id,
											playlistToExpand.title );

							if( expander != null )
							{
								String[] files = resources.getStringArray( filesResId );
								String[] titles = resources.getStringArray( titlesResId );
								String[] descriptions = resources.getStringArray( descriptionsResId );
								String[] trackTypes = resources.getStringArray( trackTypesResId );

								// Metadata is copied from the current playlist; id and title went
								// in through the constructor.
								expander.description = playlistToExpand.description;
								expander.category = playlistToExpand.category;
								expander.author = playlistToExpand.author;
								expander.imageUrl = playlistToExpand.imageUrl;

								// expand receives the four resource arrays and build produces the
								// new playlist, both synchronously on this thread.
								playlist = expander.expand( files, titles, descriptions, trackTypes ).build();
							}
						}
					}

					// Checked before the result, so an expansion cancelled part way is never
					// broadcast or saved, even if build returned a playlist.
					if( ( expander != null ) && ( expander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else if( playlist != null )
					{
						setStatus( PlaylistStatus.EXPANDED );

						// Hand the playlist to the Audio Service so it knows what to play.
						AudioService.onPlaylistExpanded( playlist );
						
						// Keep the expanded playlist and tell listeners about it.
						broadcastExpanded( playlist );

						// The save runs after broadcastExpanded has made the expanded playlist
						// current, and its outcome arrives as a separate saved or error broadcast.
						if( save )
						{
							savePlaylist( playlist, filename );
						}
					}
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( ACTION_SAVE.equals( action ) )
			{
				setStatus( PlaylistStatus.SAVING );

				// Save the playlist kept from the last LOAD or EXPAND.
				//
				Playlist playlist = getCurrentPlaylist();
				// savePlaylist rejects a null current playlist or a missing filename with
				// ERROR_SAVING.
				String filename = intent.getStringExtra( EXTRA_FILENAME );

				savePlaylist( playlist, filename );
			}
			else if( ACTION_CANCEL.equals( action ) )
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, which lets CANCEL act
	 * while a LOAD or EXPAND is still running on the worker thread. The CANCEL intent is still
	 * passed to the superclass and queued, and onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( ( intent != null ) && ( ACTION_CANCEL.equals( intent.getAction() ) ) )
		{
			// Flag is checked during handling to see if it has been cancelled.
			cancelled = true;

			if( fileTask != null )
			{
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if( expander != null )
			{
				expander.cancel();
			}

			stopSelf();
		}
		
		return super.onStartCommand( intent, flags, startId );
	}
	
	/**
	 * Makes the loaded playlist current and hands it to AudioService before the broadcast is sent,
	 * so receivers find it through getCurrentPlaylist.
	 */
	private void broadcastLoaded( String filename, Playlist playlist )
	{
		if( playlist != null )
		{
			Intent intent = new Intent();
			intent.setAction( ACTION_PLAYLIST_LOADED );
			intent.addCategory( Intent.CATEGORY_DEFAULT );

			Audioplayer_1596259739_be2eef623e_PlaylistManager.setCurrentPlaylist( playlist );			
			AudioService.onPlaylistLoaded( playlist );
			intent.putExtra( EXTRA_FILENAME, filename );
            intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );

			broadcastManager.sendBroadcast( intent );
		}
	}

	private void broadcastSaved( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( ACTION_PLAYLIST_SAVED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}

	private void broadcastNotLoaded( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( ACTION_PLAYLIST_NOT_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// Receivers tell stale, missing and unreadable files apart by this status name.
		intent.putExtra( EXTRA_STATUS, status.name() );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Replaces the current playlist with the expanded one, so a later EXPAND or SAVE works on this
	 * result; unlike broadcastLoaded it does not call AudioService, because the EXPAND branch has
	 * already done so.
	 */
	private void broadcastExpanded( Playlist playlist )
	{
		if( playlist != null )
		{
			Intent intent = new Intent();
			intent.setAction( ACTION_PLAYLIST_EXPANDED );
			intent.addCategory( Intent.CATEGORY_DEFAULT );

			Audioplayer_1596259739_be2eef623e_PlaylistManager.setCurrentPlaylist( playlist );			
			intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );

			broadcastManager.sendBroadcast( intent );
		}
	}
	
	/**
	 * Always carries the status name, and carries the filename or playlist id only when given;
	 * EXPAND errors pass only an id, and LOAD and SAVE errors pass only a filename.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction( ACTION_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		if( filename != null )
		{
			intent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null )
		{
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Both copies change together: the field feeds this instance's broadcasts, and the stored
	 * value feeds loadStatus.
	 */
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		saveStatus( "STATUS", status );
	}

	private void saveStatus( String key, PlaylistStatus value )
	{
		SharedPreferences pref = getSharedPreferences( "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_be2eef623e.PlaylistManager", MODE_PRIVATE );

		if( pref != null )
		{
			SharedPreferences.Editor editor = pref.edit();

			if( editor != null )
			{
				editor.putString( key, value.name() );
				// commit writes synchronously, so the status is stored before the next step or
				// broadcast.
				editor.commit();
			}
		}
	}
}
