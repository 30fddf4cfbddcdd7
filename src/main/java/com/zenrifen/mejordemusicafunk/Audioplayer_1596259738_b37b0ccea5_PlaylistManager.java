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
 * <p>An {@link IntentService} subclass for loading, expanding and saving playlists in the
 * background.</p>
 *
 * @see IntentService
 */
public class Audioplayer_1596259738_b37b0ccea5_PlaylistManager extends IntentService {
	
	/**
	 * <p>The current playlist.</p>
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * <p>The loader used for loading and saving a playlist file.</p>
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	
	/**
	 * <p>The expander used for expanding a playlist.</p>
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * <p>The current status of this service.</p>
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * <p>Whether a cancel action was received.</p>
	 */
	private volatile boolean cancelled = false;

	/**
	 * <p>The constructor of this service.</p>
	 */
	public Audioplayer_1596259738_b37b0ccea5_PlaylistManager() {
		// IntentService handles each queued intent one at a time on a single worker thread, which
		// it names after this class.
		super(Audioplayer_1596259738_b37b0ccea5_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * <p>Create an {@link Intent} for loading the playlist, prefilled with a filename and no
	 * max age.</p>
	 * @param context a {@link Context}
	 * @param filename a {@link String} with the filename to load
	 * @return an {@link Intent}
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Get a regular intent
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1596259738_b37b0ccea5_PlaylistManager.class);
		
		// Put the filename in the intent
		intent.putExtra(EXTRA_FILENAME, filename);
		
		// Put the max age, where 0 means unlimited
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		// Return the intent
		return intent;
	}
 
 /**
  * <p>Read the latest status from the {@link SharedPreferences} for this class.</p>
  * @param context a {@link ContextWrapper}
  * @return a {@link PlaylistStatus} value
  */
 static PlaylistStatus readStatus(ContextWrapper context) {
  // Default is UNKNOWN
  PlaylistStatus result = PlaylistStatus.UNKNOWN;
  
  // Get the shared preferences object
  SharedPreferences preferences =
  context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
  
  // Check if we have it
  if (preferences != null && preferences.contains(SHARED_PREFERENCES_STATUS_KEY)) {
   // We have it: Set the result from the string
    result = PlaylistStatus
    .valueOf(preferences.getString(SHARED_PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
  }
  
  // Return the result
  return result;
 }

 /**
  * <p>Get the prefix for the actions this service acts upon.</p>
  * @return a {@link String} with the prefix string.
  */
 public static String getActionPrefix() {
  // All ACTION_ and BROADCAST_ strings start with this prefix. The preferences name is the same
  // prefix without its trailing dot.
  return ACTION_PREFIX;
 }

 /**
  * @param playlist a {@link Playlist} as the new default, or null
  */
 static void setCurrentPlaylist(Playlist playlist) {
  // This is static, so it outlives one intent and one service instance within the process. A
  // successful load or expand replaces it.
  Audioplayer_1596259738_b37b0ccea5_PlaylistManager.currentPlaylist = playlist;
 }
 
	/**
	 * <p>The prefix for all actions this class implements.</p>
	 */
	private static final String ACTION_PREFIX =
			"com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b37b0ccea5.PlaylistManager.";
	
	/**
	 * <p>The action type for loading a playlist. The playlist filename needs to be present in the
	 * {@link #EXTRA_FILENAME} {@link android.os.Bundle} {@link String}.</p>
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	/**
	 * <p>The action type for expanding the current playlist.</p>
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	/**
	 * <p>The action type for saving the current playlist.</p>
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	/**
	 * <p>The action type for cancelling the loading or expansion of a playlist.</p>
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * <p>The broadcast of the event that the playlist is saved.</p>
	 */
	private static final String BROADCAST_PLAYLIST_SAVED =
						ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	/**
	 * <p>The broadcast of the event that the playlist is loaded.</p>
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
						ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	/**
	 * <p>The broadcast of the event that the playlist could not be loaded.</p>
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
						ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * <p>The broadcast of the event that the playlist is expanded.</p>
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED =
						ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * <p>The broadcast of the event that an error occured.</p>
	 */
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * <p>The {@link String} extra for the playlist's filename.</p>
	 */
	private static final String EXTRA_FILENAME =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
	
	/**
	 * <p>The {@link String} extra for the playlist's id.</p>
	 */
	private static final String EXTRA_PLAYLIST_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * <p>The {@link String} extra for the playlist's status.</p>
	 */
	private static final String EXTRA_STATUS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	
	/**
	 * <p>The {@link int} extra for the string array with files.</p>
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * <p>The {@link int} extra for the string array with titles.</p>
	 */
	private static final String EXTRA_TITLES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * <p>The {@link int} extra for the string array with descriptions.</p>
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 * <p>The {@link int} extra for the string array with track types.</p>
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * <p>The {@link boolean} extra for saving the expanded playlist after expansion. The filename
	 * is {@link #EXTRA_FILENAME}.</p>
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * <p>The {@link long} extra for maximum age. When 0 or negative, it is ignored, otherwise it is
	 * compared to the age of the playlist as found in the file. When the age is not negative and
	 * not greater than the maximum age, the playlist is allowed to be used, otherwise it is not.</p>
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * <p>A {@link String} with the name of the {@link SharedPreferences} that this service uses
	 * to store its status string value.</p>
	 */
	private static final String SHARED_PREFERENCES_NAME =
			ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	/**
	 * <p>A {@link String} to use as a key for the status of this service stored in
	 * {@link SharedPreferences}.</p>
	 */
	private static final String SHARED_PREFERENCES_STATUS_KEY = "STATUS";
	
	/**
	 * <p>The {@link LocalBroadcastManager} object for broadcasting Intents.</p>
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * <p>Returns whether this service is loading or expanding a playlist.</p>
	 * @param context a {@link ContextWrapper}
     * @return true if it is loading or expanding a playlist, false otherwise
	 */
	static boolean isLoading(ContextWrapper context) {
		// The status is read from shared preferences, not the field, so this works with no running
		// instance. It reports the last committed status, and EXPANDING also counts as saving in
		// isSaving.
		PlaylistStatus status = Audioplayer_1596259738_b37b0ccea5_PlaylistManager.readStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * <p>Returns whether this service is saving or expanding a playlist.</p>
	 * @param context a {@link ContextWrapper}
	 * @return true if it is saving or expanding a playlist, false otherwise
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		// EXPANDING counts here because an expand can end with a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * <p>Returns whether this service is expanding a playlist.</p>
	 * @param context a {@link ContextWrapper} 
	 * @return true if it is expanding a playlist, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * This may be null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * <p>Load a playlist from a file.</p>
	 * @param filename a {@link String} with the playlist file name
	 * @param maxAgeMilliSecs a {@link long} with the maximum age of the playlist. When 0 or negative, it
	 * does not get used
	 * @return a {@link Playlist}, or null if there was an error or there was one found that was
	 * too old
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		// The result stays null for a missing, unreadable, stale, cancelled or failed load.
		Playlist playlist = null;

		// A new loader is made for each call. The field is volatile so onStartCommand and
		// onDestroy can mark it cancelled while load runs on the worker thread.
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long loadStartMilliseconds = System.currentTimeMillis();

				// Try and load the playlist
				playlistFile.load(this, filename);

				// On a cancelled or failed load the status is left as the caller set it, and null
				// is returned.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {

				// Check whether we have an old playlist by comparing the age
				long playlistAgeMilliSecs = (loadStartMilliseconds - playlistFile.savedAt);
				// With the default maximum of 86,400,000 ms, a file stamped 3,600,000 ms before
				// the load started is FRESH. A timestamp in the future gives a negative age, which
				// is STALE unless the maximum is 0 or less.
				if (maxAgeMilliSecs <= 0L
					|| (playlistAgeMilliSecs >= 0
							&& playlistAgeMilliSecs <= maxAgeMilliSecs)) {
					// Playlist is good: Get the playlist from the loader
					playlist = playlistFile.getPlaylist(this);
					// We are ready
					setStatus(PlaylistStatus.FRESH);
				} else {
					// This playlist is too old: Set the status STALE now and do not
					// return a playlist
					setStatus(PlaylistStatus.STALE);
				} 
			}
			} catch (FileNotFoundException e) {
				// Set the status to not found and return null
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Print the stack trace
				e.printStackTrace();
				
				// Set the status to error loading and return null
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * <p>Save a playlist to a file.</p>
	 * @param playlist a {@link Playlist} to save
	 * @param filename a {@link String} with the filename to write to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Check whether we have a playlist and a filename
		if (playlist == null || filename == null || "".equals (filename)) { 
			// Set the status to error saving
			setStatus(PlaylistStatus.ERROR_SAVING);
		
			// Broadcast the playlist error
			broadcastError (filename, null);
		}
		else {
			// SAVING is set before the loader exists, so onDestroy leaves this write alone.
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader left by any earlier load.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			// Check if we have a valid PlaylistLoader object
			if (playlistFile != null) {
				try {
					// The status becomes SAVED only after save returns. Only an IOException leads
					// to the error path.
					playlistFile.save(this, filename);
					
					// Set the status to saved
					setStatus(PlaylistStatus.SAVED);
					
					// Inform the interested parties
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The filename lets receivers tell which file was written.
					intent.putExtra(EXTRA_FILENAME, filename);
					
					broadcastManager.sendBroadcast(intent);
					
				} catch (IOException e) {
					e.printStackTrace();
					
					// Set the saving status to error
					setStatus(PlaylistStatus.ERROR_SAVING);
					
					// Broadcast the error
					broadcastError (filename, null);
				}							
			}			
		}
	}
	
	/**
	 * <p>Set the current status.</p>
	 * @param status a {@link PlaylistStatus} value.
	 */
	private void setStatus(PlaylistStatus status) {
		// Set the status field value
		this.status = status;
		
		// Save the status
		saveStatus(SHARED_PREFERENCES_STATUS_KEY, status);
	}
	
	/**
	 * <p>Save the status of this service using {@link SharedPreferences}.</p>
	 * @param key a {@link String} designating the key for this status value.
	 * @param status a {@link PlaylistStatus} value to save
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		// Get the shared preferences object
		SharedPreferences preferences =
				getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Check if we have it
		if (preferences != null) {
			// We have it: Open an editor
			SharedPreferences.Editor editor = preferences.edit();
			
			// Check if we have to get a valid editor
			if (editor != null) {					
				// We have an editor: Save the key and status pair
				editor.putString(key, status.name());
				
				// Write the shared preferences back
				editor.commit();
			}
		}
	}
	
	/**
	 * <p>Broadcast the current error status. Exposed intent actions include file name and found
	 * playlist ID.</p>
	 * @param filename a {@link String} with a file name, or null
	 * @param playlistId a {@link String} with a playlist id, or null
	 */
	private void broadcastError(String filename, String playlistId) {
		// Inform the interested parties
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus before calling this.
		intent.putExtra(EXTRA_STATUS, this.status.name());

		// Put a filename if we have one to put
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		// Put a playlist id if we have one to put
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		// Broadcast the intent
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// broadcastManager is set here, before any intent reaches onHandleIntent.
		super.onCreate();
		
		// Get the broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// Cancel a running loader, unless we are saving
		if (status != PlaylistStatus.SAVING) {
			// Loaders are skipped during SAVING so a write in progress is not cut off.
			if (playlistFile != null) {
				if (playlistFile.isRunning() || playlistFile.isPending()) {
					// Cancelling works only by setting the state, so the loader has to check its
					// own state.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// Cancel a running expander
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}	
		}
		// Do whatever the super class does
		super.onDestroy();
	}
	
	/**
	 * <p>Handle an intent by executing the action asked by the intent. Intents can request loading
	 * a playlist, expanding a playlist and/or saving a playlist.</p>
	 * @param intent the Intent to act on
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Do whatever is intended in this intent
		if (intent != null) {
			// Get the action from the intent
			final String action = intent.getAction();
			// Check the action to know what to do
			if (ACTION_LOAD.equals(action)) {
				// Set that we are loading
				this.setStatus(PlaylistStatus.LOADING);
				
				// Get the extras from the intent
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (86,400,000 ms) applies only when the extra is absent.
				// createLoadIntent puts 0, which means no limit.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				// Check if we have a valid filename
				if (filename != null && !"".equals(filename)) {
					// Load a saved playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Check if we didn't get a cancel notice
					if (this.cancelled ||
							(playlistFile != null && playlistFile.isCancelled()) ||
							(this.playlistExpander != null && this.playlistExpander.isCancelled())) {
						// We have been cancelled: Set the status CANCELLED LOADING
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						// Broadcast the playlist error
						broadcastError (filename, null);
					}
					
					else if (playlist != null) {
							if (playlist != null) {
								// Inform the interested parties
								Intent playintent = new Intent();
								playintent.setAction(BROADCAST_PLAYLIST_LOADED);
								playintent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before the broadcast, so receivers
								// calling getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								playintent.putExtra(EXTRA_FILENAME, filename);
								playintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(playintent);
							}
					}

					else {
							// Empty or no playlist: Broadcast the playlist not loaded
							Intent playintent = new Intent();
							playintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playintent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
							// still LOADING when the loader failed without an exception.
							playintent.putExtra(EXTRA_STATUS, this.status.name());
							playintent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(playintent);
					}
				} else {
					// No filename: Set the status to error loading
					this.setStatus(PlaylistStatus.ERROR_LOADING);

					// Broadcast the playlist error
					broadcastError (filename, null);
				}
			} else {
		
					if (ACTION_EXPAND.equals(action)) {
						// Set that we are expanding
						this.setStatus(PlaylistStatus.EXPANDING);

						// Get the current playlist
						Playlist playlistEntries = getCurrentPlaylist();
						// Expanding needs a current playlist from an earlier load, expand or
						// setCurrentPlaylist. Without one the status is ERROR_EXPANDING and no id
						// is sent.
						if (playlistEntries != null) {
						Playlist playlist = null;

						// Get the extras from the intent
						int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

						String filename = intent.getStringExtra(EXTRA_FILENAME);

						// A null filename passes the empty check. If the save flag is set,
						// savePlaylist then reports ERROR_SAVING.
						boolean saveAfterExpanding
								= !"".equals(filename)
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

						// Check whether we do not have a cancelled operation
						if (this.cancelled) {
							// Set the status to cancelled
							this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							// Broadcast the playlist error
							broadcastError(null, playlistEntries.id);
							return;
						} else if (playlistEntries != null) {
							// Prepare to run the expander
							Resources resources = getResources();
							if (resources != null) {
								// The expander takes id and type from the current playlist, and
								// title, author, description and image are copied before expand
								// runs.
								playlistExpander = new Playlist.PlaylistExpander(playlistEntries.id,
										playlistEntries.category);

								// Check if we have a valid expander object
								if (playlistExpander != null) {
									// Get the arrays for the playlist
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// The expander builds a new playlist from the string arrays
									playlistExpander.title = playlistEntries.title;
									playlistExpander.author = playlistEntries.author;
									playlistExpander.description = playlistEntries.description;
									playlistExpander.imageUrl = playlistEntries.imageUrl;
									playlist = playlistExpander.expand(files, titles, descriptions,
											trackTypes).build();
								}
							}
						}

						// Check if we didn't get a cancel notice
						if (playlistExpander != null && playlistExpander.isCancelled()) {
							// We have been cancelled: Set the status CANCELLED EXPANDING
							this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							// Broadcast the playlist error
							broadcastError(null, playlistEntries.id);
						} else {
							// Check whether we have an non-empty playlist
							if (playlist != null) {
								// Set the status to expanded now
								this.setStatus(PlaylistStatus.EXPANDED);

								// This is called before currentPlaylist is replaced below.
								AudioService.onPlaylistExpanded(playlist);

								// Inform the interested parties
								if (playlist != null) {
									Intent playintent = new Intent();
									playintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
									playintent.addCategory(Intent.CATEGORY_DEFAULT);
									// The expanded playlist becomes the current one before its id
									// is broadcast.
									currentPlaylist = playlist;
									playintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

									broadcastManager.sendBroadcast(playintent);
								}
								// Save the playlist if we need to
								if (saveAfterExpanding) {
									// The save follows the broadcast, so the status moves on from
									// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
									savePlaylist(playlist, filename);
								}
							} else {
								// Empty or no playlist: Set status to PLAYLIST ERROR
								this.setStatus(PlaylistStatus.ERROR_EXPANDING);

								// Broadcast the playlist error
								broadcastError(null, playlistEntries.id);
							}
						}
						} else {
							// No current playlist: Set status to PLAYLIST ERROR
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);

							// Broadcast the playlist error
							broadcastError(null, null);
						}

  } else {

			if (ACTION_SAVE.equals(action)) {
				// Set that we are saving
				this.setStatus(PlaylistStatus.SAVING);

				// Save the current playlist
				Playlist playlist = getCurrentPlaylist();

				// Get the filename from the intent
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Save the playlist
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
}	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel the loading or expanding
		if (intent != null) {
			String action = intent.getAction();

			// This runs on the main thread before the intent is queued, so cancelling reaches an
			// operation already running. The flag is never reset, so later load or expand intents
			// in this instance report cancelled.
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag
				cancelled = true;
				// Check if we have a playlist file to cancel
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				// Check if we have a playlist expander to cancel
				if (playlistExpander != null) {
					// The queued cancel intent itself does nothing in onHandleIntent.
					playlistExpander.cancel();
				}

				// Stop self
				stopSelf();
			}
		}
		
		// Let the default implementation handle the actions
		return super.onStartCommand(intent, flags, startId);
	}
}
