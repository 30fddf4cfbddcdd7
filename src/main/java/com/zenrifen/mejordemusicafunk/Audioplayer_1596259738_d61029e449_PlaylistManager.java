/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action: load
 * reads a file through PlaylistLoader and checks its age, expand builds a new playlist from four
 * string-array resources through PlaylistExpander, and save writes the held playlist back through
 * PlaylistLoader. Each step is recorded both in the status field and in a private
 * SharedPreferences file, so other components can query it through readStatus and the is...
 * helpers. The static loadedPlaylist is shared between jobs: a successful load or expand replaces
 * it, and expand and save read it, so expand needs an earlier load. Cancel intents take effect in
 * onStartCommand on the main thread by flagging the live loader and expander.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrifen.mejordemusicafunk.Playlist.PlaylistExpander;
import com.zenrifen.mejordemusicafunk.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_d61029e449_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcast names all start with this prefix; onHandleIntent matches actions by
	 * exact string equality, so senders should use these constants.
	 */
	static final String ACTION_PREFIX				= "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_d61029e449.PlaylistManager.";
	static final String ACTION_LOAD					= ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE			= ACTION_PREFIX + "action.SAVE";
	static final String ACTION_EXPAND				= ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL		= ACTION_PREFIX + "action.CANCEL";
	/**
	 * Name of the SharedPreferences file that holds the current status under the PREFS_STATUS key.
	 */
	private static final String PREFS_FILENAME		= "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_d61029e449.PlaylistManager";
	static final String PREFS_STATUS				= "STATUS";
	static final String BROADCAST_ACTION_PREFIX		= ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_ACTION_ERROR		= BROADCAST_ACTION_PREFIX + "ERROR";
	static final String BROADCAST_ACTION_PLAYLIST_LOADED		= BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED	= BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ACTION_PLAYLIST_EXPANDED		= BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_ACTION_PLAYLIST_SAVED			= BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	/**
	 * Extras use a different prefix from actions, so senders and receivers must use these
	 * constants rather than building keys by hand.
	 */
	private static final String EXTRA_PREFIX		= "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";
	static final String EXTRA_FILENAME				= EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS		= EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING	= EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILES_RES_ID			= EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID			= EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID	= EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID	= EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID			= EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_STATUS				= EXTRA_PREFIX + "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile PlaylistLoader 				playlistLoader;
	private volatile PlaylistExpander 				playlistExpander;
	/**
	 * Nothing in this class resets it, so once a cancel arrives it stays true for the rest of this
	 * service instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN; broadcastError sends whatever value it holds at the time.
	 */
	private volatile PlaylistStatus status			= PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist outlives each service instance and other classes reach it through
	 * getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1596259738_d61029e449_PlaylistManager() {
		// The name given to the IntentService worker thread.
		super("Audioplayer_1596259738_d61029e449_PlaylistManager");
	}
	
	/**
	 * Builds a LOAD intent for this service; without the max-age extra, onHandleIntent would fall
	 * back to a 24-hour limit.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent =	new Intent(ACTION_LOAD, null, ctx, Audioplayer_1596259738_d61029e449_PlaylistManager.class);	
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// 0 disables the age check
		return intent;
	}

	public static String getActionPrefix() { return ACTION_PREFIX; }
	
	static Playlist getLoadedPlaylist() { return loadedPlaylist; }

	static void setLoadedPlaylist(Playlist playlist) { loadedPlaylist = playlist; }
	
	/**
	 * All three checks read the stored status rather than the field, so they work from any
	 * ContextWrapper even when no service instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Values are written as status.name() in saveStatus, so valueOf maps them back to constants; a
	 * missing key or missing file yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = null;
		
		prefs = ctx.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because IntentService calls onCreate before delivering any intent, and
		// every broadcast goes through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			// The loader is cancelled by setting its state field directly, the expander through
			// cancel(); the running job sees this at its next check.
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(playlistLoader != null) {
					playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if(playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf() without a start id stops the service even if more intents were
				// queued, which leads to onDestroy.
				stopSelf();
			}
		}
		// The superclass still queues the intent, so a CANCEL also reaches onHandleIntent, which
		// does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so a save in progress is allowed to
		// finish; pending or running loads and expansions are cancelled.
		if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default limit is 24*3600*1000 = 86,400,000 ms, which fits in an int before
				// widening to long.
				long maxAgeInMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600*1000);
				// A null or empty filename never reaches the loader and ends as ERROR_LOADING.
				if(filename != null && !"".equals(filename)) {
					Playlist theLoadedPlaylist = loadPlaylist(filename, maxAgeInMsecs);
					// Cancellation is checked three ways: the service flag, the loader's state,
					// and an expander left from an earlier expand in this instance.
					if(!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if(theLoadedPlaylist == null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);  
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING, so receivers can tell why nothing loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);  
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before AudioService and the broadcast are told, so a receiver
							// calling getLoadedPlaylist sees the new playlist.
							loadedPlaylist = theLoadedPlaylist;
							AudioService.onPlaylistLoaded(theLoadedPlaylist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, theLoadedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}			
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static playlist from an earlier load; with none, it ends
				// as ERROR_EXPANDING with a null playlist id.
				Playlist playlistToExpand = Audioplayer_1596259738_d61029e449_PlaylistManager.getLoadedPlaylist();
				String playlistId = null;
				if(playlistToExpand != null) {
					playlistId = playlistToExpand.id;
					// Each id must name a string-array resource; 0 is not a valid resource id and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A save after expanding is honoured only when the filename is not empty; a
					// null filename passes this test and savePlaylist then reports ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist theExpandedPlaylist = null;
					// A cancel that arrived before this job started ends it here, before any
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if(playlistToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							// A new expander per request replaces the field, so onStartCommand and
							// onDestroy cancel the one now running; the copied description, author
							// and cache flags carry into the built playlist.
							playlistExpander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
				
								playlistExpander.description = playlistToExpand.description;
								playlistExpander.metadataCacheEnabled = playlistToExpand.metadataCacheEnabled;
								playlistExpander.author = playlistToExpand.author;
								playlistExpander.playlistCacheEnabled = playlistToExpand.playlistCacheEnabled;
								// The four arrays are passed together, so they describe the same
								// tracks in the same order.
								theExpandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancelled expander wins even if build() returned a playlist, so a
					// cancelled result is never stored or broadcast.
					if(playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
					} else if(theExpandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist; loadedPlaylist is
						// replaced only below.
						AudioService.onPlaylistExpanded(theExpandedPlaylist);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);  
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = theExpandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, theExpandedPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
						// The save runs on the same worker thread after the EXPANDED broadcast, so
						// receivers get EXPANDED before SAVED or ERROR.
						if(saveAfterExpanding) {
							savePlaylist(theExpandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToExpand.id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static playlist; savePlaylist sets SAVING again or ERROR_SAVING if
				// there is nothing to save.
				savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Every status change goes through here, so the field and the stored value stay in step for
	 * readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS, this.status);
	}

	/**
	 * Example: saved 25 h ago with a 24 h limit gives age 90,000,000 > 86,400,000, so STALE and
	 * null; a negative age (savedAt in the future) is also STALE; a limit of 0 skips the test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMsecs) {
		Playlist playlistToLoad = null;
		playlistLoader = new PlaylistLoader();
		if(playlistLoader != null) {
			try {
				// Taken before load, so the time spent reading the file does not add to the age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// If the loader was cancelled or failed without throwing, null is returned and the
				// status stays LOADING.
				if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long ageInMsecs = now - playlistLoader.savedAt;
					if(maxAgeInMsecs > 0L && (ageInMsecs < 0 || ageInMsecs > maxAgeInMsecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlistToLoad = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlistToLoad;
	}
	
	/**
	 * A null playlist or a null or empty filename is reported as ERROR_SAVING without touching the
	 * file.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if(playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistLoader with one that holds this playlist, which onDestroy leaves
			// running because the status is SAVING.
			playlistLoader = new PlaylistLoader(playlistToSave);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void saveStatus(String statusPreferenceName, PlaylistStatus status) {
		SharedPreferences prefs = null;
		prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(statusPreferenceName, status.name());
				// commit() writes synchronously, so the new status is readable through readStatus
				// as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * The current status name tells receivers which step failed; filename and playlist id are
	 * added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);  
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
}
