/*
 * Runs playlist work as an IntentService, handling LOAD, EXPAND and SAVE intents one at a time on
 * a worker thread. Each step records a PlaylistStatus in the status field and in private
 * SharedPreferences, so other components can poll it through readStatus and the is* helpers. The
 * static currentPlaylist links the steps: a load sets it, expand reads and replaces it, and save
 * writes it out. Results go out as local broadcasts and, for loads and expands, to AudioService.
 * CANCEL is acted on in onStartCommand on the main thread, by flagging and cancelling the loader
 * or expander that onHandleIntent checks.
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

public class Audioplayer_1596210180_f07082c491_PlaylistManager extends IntentService {
	// Actions
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596210180_f07082c491.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	// "Extras"
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * Maximum playlist age for LOAD. Zero or a negative value turns off the age check, and an
	 * absent extra means one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	private static final String PREFS = "com.zenrifen.mejordemusicafunk.Audioplayer_1596210180_f07082c491.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Volatile because the worker thread assigns these two while onStartCommand and onDestroy, on
	 * the main thread, read and cancel them.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL and never cleared, so any later LOAD or EXPAND run by the same service
	 * instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status. broadcastError, the not-loaded broadcast and
	 * onDestroy read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Creates an intent for playlist loading, without any limit on the playlist's age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596210180_f07082c491_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		// Zero takes the maxAgeMilliSecs <= 0 branch in loadPlaylist. Leaving the extra out would
		// apply the one-day default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0); // Always load
		
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when the key is absent. Otherwise the stored name, which setStatus writes
	 * via name(), is turned back into the enum with valueOf.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			if (preferences.contains(KEY_STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the status is LOADING or EXPANDING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Unlike isLoading, LOADING alone does not count as busy; EXPANDING counts for both.
	 */
	static boolean isBusy(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	public static String getActionPrefix() { return ACTION_PREFIX; }
	
	public Audioplayer_1596210180_f07082c491_PlaylistManager() {
		super("Audioplayer_1596210180_f07082c491_PlaylistManager");
	}
	
	/**
	 * commit writes synchronously, so the new status is on disk before the caller goes on to
	 * broadcast.
	 */
	private void saveStatusToPrefs(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Keeps the field and the preference in step. Every status change in this class goes through
	 * here.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		
		saveStatusToPrefs(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The status extra tells receivers which failure occurred. Filename and playlist id are added
	 * only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns the playlist and sets FRESH only if the loader was neither cancelled nor failed and
	 * the age test passes. Otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING. A
	 * loader that is cancelled or fails without throwing sets no status here, so LOADING remains.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return null;
		}
		
		Playlist playlist = null;
		PlaylistStatus errorStatus = null;
		
		try {
			// now is taken before the file is read, so age is measured from the start of the load.
			final long now = System.currentTimeMillis();
			
			playlistFile.load(this, filename);
			if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
				// Example: with maxAgeMilliSecs 86400000 and savedAt two days (172800000 ms)
				// before now, age exceeds the limit and the result is STALE. A savedAt later than
				// now gives a negative age, which is also STALE.
				final long playlistAge = now - playlistFile.savedAt;
				
				// If maxAgeMilliSecs is > 0, only loads a playlist that is younger than maxAgeMilliSecs.
				if ((maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs))) {
					// Loads the playlist.
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					// The saved playlist is too old.
					errorStatus = PlaylistStatus.STALE;
				}
			}
		} catch (final FileNotFoundException e) {
			// This catch must come before the IOException one, since FileNotFoundException is a
			// subclass of it.
			errorStatus = PlaylistStatus.NOT_FOUND;
		} catch (final IOException e) {
			e.printStackTrace();
			errorStatus = PlaylistStatus.ERROR_LOADING;
		}
		
		if (errorStatus != null) {
			setStatus(errorStatus);
		}
		
		return playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast. An IOException ends the same way.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// Needs a playlist and a filename.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcasts that the playlist has been saved.
				broadcastPlaylistSaved(filename);
				
				// Returning here keeps a successful save from falling through to the error status
				// below.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Only cancels the file transfer if the playlist wasn't being saved; otherwise, we don't want to interrupt
		// the playlist being saved.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time. Each action branch except CANCEL sets its
	 * starting status first.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		Playlist loadedPlaylist = null;
		
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// LOADING playlist.
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day.
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			// A null or empty filename fails at once with ERROR_LOADING, before any loader is
			// created.
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// After this call, cancellation is checked before the result, so a playlist loaded
			// while a CANCEL arrived is discarded. The expander test can match an expander left
			// from an earlier EXPAND on this instance.
			loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
			
			// Playlist loading was cancelled.
			if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) ||
					((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (loadedPlaylist != null) {
				// Broadcasts that the playlist was loaded.
				if (loadedPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// currentPlaylist is set before AudioService and receivers are told, so
					// getCurrentPlaylist already returns the new playlist by then.
					currentPlaylist = loadedPlaylist;
					AudioService.onPlaylistLoaded(loadedPlaylist);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				// Broadcasts that no playlist was loaded.
				final Intent broadcastIntent = new Intent();
				
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Carries whatever status loadPlaylist left, for example STALE or NOT_FOUND, so
				// receivers can tell why nothing loaded.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				
				broadcastManager.sendBroadcast(broadcastIntent);
				
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Expanding playlist.
			setStatus(PlaylistStatus.EXPANDING);
			
			// EXPAND works on the static currentPlaylist, so a load or setCurrentPlaylist must
			// come first.
			final Playlist unexpandedPlaylist = currentPlaylist;
			
			// Nothing to expand.
			if (unexpandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String playlistId = null;
			
			if (unexpandedPlaylist != null) {
				playlistId = unexpandedPlaylist.id;
			}
			
			// The defaults of 0 name no resource, so all four array ids must be supplied for
			// getStringArray to succeed.
			final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			// A null filename passes the empty-string test below. With SAVE_AFTER_EXPANDING set,
			// it then reaches savePlaylist, which reports ERROR_SAVING.
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only saves the file if there is a filename.
			final boolean saveExpandedPlaylist =
					!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expandedPlaylist = null;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylist.id);
				return;
			} else {
				if (unexpandedPlaylist != null) {
					final Resources resources = getResources();
					
					if (resources != null) {
						// Kept in a field so onStartCommand and onDestroy can cancel it while
						// expand runs.
						expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
						
						if (expander != null) {
							final String files[] = resources.getStringArray(filesArrayId);
							final String titles[] = resources.getStringArray(titlesArrayId);
							final String descriptions[] = resources.getStringArray(descriptionsArrayId);
							final String trackTypes[] = resources.getStringArray(trackTypesArrayId);
							
							// Copies the unexpanded playlist information to the expanded playlist.
							expander.description = unexpandedPlaylist.description;
							expander.imageUrl = unexpandedPlaylist.imageUrl;
							expander.author = unexpandedPlaylist.author;
							expander.category = unexpandedPlaylist.category;
							
							// expand runs here on the worker thread. A CANCEL that calls
							// expander.cancel meanwhile is caught by the isCancelled test that
							// follows.
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
			}
			
			// Expanding playlist was cancelled.
			if ((expander != null) && expander.isCancelled()) {
				// This test comes before the null test, so a cancelled expand reports
				// CANCELLED_EXPANDING even if a playlist was built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				
				return;
			}
			
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				// Broadcasts that the playlist was expanded.
				if (expandedPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Unlike LOAD, AudioService is notified before currentPlaylist is replaced, so
					// during that call getCurrentPlaylist still returns the unexpanded playlist.
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				
				if (saveExpandedPlaylist) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				// Broadcasts error.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// SAVING playlist.
			setStatus(PlaylistStatus.SAVING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand.
		}
	}
	
	/**
	 * Runs on the main thread for each start, before super queues the intent, so a CANCEL acts
	 * while an earlier intent is still being handled.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Cancel a loading/expanding playlist.
			if (ACTION_CANCEL.equals(action)) {
				// Causes the service to stop loading/expanding the playlist at the next cancellation check.
				cancelled = true;
				
				if (playlistFile != null) {
					// In case the playlist is being transferred, cancels the transfer.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					// Cancels expanding.
					expander.cancel();
				}
				
				// Stops service.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
