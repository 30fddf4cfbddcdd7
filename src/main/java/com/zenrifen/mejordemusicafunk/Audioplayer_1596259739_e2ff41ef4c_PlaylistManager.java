/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action begins with getActionPrefix(). A load
 * reads a file through Playlist.PlaylistLoader and rejects it as stale when it is older than the
 * allowed age. A successful load becomes the process-wide current playlist and is passed to
 * AudioService. An expand rebuilds the current playlist from four string-array resources named in
 * the intent, replaces it, and can then save it. Every status change is also written to shared
 * preferences so other components can poll it through readStatus and the is... helpers.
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

public class Audioplayer_1596259739_e2ff41ef4c_PlaylistManager
	extends IntentService
{
	/**
	 * The same prefix also names the shared preferences file that holds the status.
	 */
	private static final String ACTION_PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_e2ff41ef4c.PlaylistManager";
	/**
	 * The trailing dot joins the prefix to the suffixes below, giving for example prefix +
	 * ".action.LOAD".
	 */
	public static String getActionPrefix() { return ACTION_PREFIX + "."; }
	private static final String STATUS_PREFS_NAME = ACTION_PREFIX;
	private static final String LOAD_ACTION_STR = "action.LOAD";
	private static final String EXPAND_ACTION_STR = "action.EXPAND";
	private static final String SAVE_ACTION_STR = "action.SAVE";
	private static final String CANCEL_ACTION_STR = "action.CANCEL";
	private static final String LOADED_ACTION_STR = "broadcast.PLAYLIST_LOADED";
	private static final String NOT_LOADED_ACTION_STR = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXPANDED_ACTION_STR = "broadcast.PLAYLIST_EXPANDED";
	private static final String SAVED_ACTION_STR = "broadcast.PLAYLIST_SAVED";
	private static final String ERROR_ACTION_STR = "broadcast.ERROR";
	/**
	 * Extras use their own prefix, which differs from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra";
	private static final String FILENAME_EXTRA_STR = EXTRA_PREFIX + ".FILENAME";
	private static final String FILES_RES_ID_EXTRA_STR = EXTRA_PREFIX + ".FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA_STR = EXTRA_PREFIX + ".TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA_STR = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA_STR = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	private static final String STATUS_EXTRA_STR = EXTRA_PREFIX + ".STATUS";
	private static final String PLAYLIST_ID_STR = ".PLAYLIST_ID";
	private static final String PLAYLIST_ID_EXTRA_STR = EXTRA_PREFIX + PLAYLIST_ID_STR;
	private static final String MAX_AGE_EXTRA_STR = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	private static final String SAVE_AFTER_EXPANDING_EXTRA_STR = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	/**
	 * Builds a LOAD intent for startService. The zero max age makes loadPlaylist skip its age
	 * test, because that test runs only when maxAge > 0.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.class);
		intent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + LOAD_ACTION_STR);
		intent.putExtra(FILENAME_EXTRA_STR, filename);
		intent.putExtra(MAX_AGE_EXTRA_STR, 0L);	// always load fresh
		return intent;
	}
	
	/**
	 * Created in onCreate and used for every result broadcast.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it is shared by every service instance and outlives the service. Successful loads
	 * and expands write it, and EXPAND and SAVE requests read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The loader and expander fields are volatile because onStartCommand and onDestroy run on the
	 * main thread while onHandleIntent runs on the worker thread. Both sides read and cancel them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once a cancel intent sets this, it stays true for this instance, so later LOAD and EXPAND
	 * requests handled by the same instance end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status last written to preferences. Error and not-loaded broadcasts
	 * send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1596259739_e2ff41ef4c_PlaylistManager(){super("Audioplayer_1596259739_e2ff41ef4c_PlaylistManager");}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// savePlaylist also keeps its loader in this field, so the SAVING check stops a save in
		// progress from being marked cancelled.
		if ((this.status != PlaylistStatus.SAVING) &&
			(this.loader != null) && 
			(this.loader.isPending() || this.loader.isRunning()) ) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning()) ) {
			this.expander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs before the intent is queued, so a cancel reaches a request that is
		// still running in onHandleIntent. The cancel intent is still passed to super and queued,
		// but onHandleIntent then does nothing with it.
		if (intent != null) {
			final String action = intent.getAction();
			if ((Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + CANCEL_ACTION_STR).equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + LOAD_ACTION_STR).equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME_EXTRA_STR);
				long maxAge = intent.getLongExtra(MAX_AGE_EXTRA_STR, (86400000L)); // ms, 1 day
				// For a null name, the error broadcast carries no filename extra.
				if (filename == null || "".equals(filename) ) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				Playlist playlist = this.loadPlaylist(filename, maxAge);
				// The flag is checked only after loading finishes, so a playlist that did load is
				// still discarded and reported as cancelled.
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
				} else if ((this.loader != null && this.loader.isCancelled()) ||
					       (this.expander != null && this.expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
				} else if (playlist == null) {
					// A null playlist can mean NOT_FOUND, STALE or ERROR_LOADING. If the loader
					// failed without throwing, the status is still LOADING. The status extra lets
					// receivers tell these cases apart.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.NOT_LOADED_ACTION_STR);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(STATUS_EXTRA_STR, this.status.name());
					notLoadedIntent.putExtra(FILENAME_EXTRA_STR, filename);
					this.broadcaster.sendBroadcast(notLoadedIntent);
				} else {
					// The playlist is stored before AudioService is told and before the broadcast,
					// so any receiver that calls getCurrentPlaylist sees the new playlist.
					Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.setCurrentPlaylist(playlist);
					AudioService.onPlaylistLoaded(playlist);
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.LOADED_ACTION_STR);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(FILENAME_EXTRA_STR, filename);
					loadedIntent.putExtra(PLAYLIST_ID_EXTRA_STR, playlist.id);
					this.broadcaster.sendBroadcast(loadedIntent);
				}
			} else if ((Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + EXPAND_ACTION_STR).equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Reads the static field once, so later changes to it do not affect this request.
				final Playlist pl = currentPlaylist;
				if (pl == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				final String playlistId = pl.id;
				// Each id must name a string-array resource. The default of 0 names none.
				final int fileResId = intent.getIntExtra(FILES_RES_ID_EXTRA_STR, 0);
				final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA_STR, 0);
				final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA_STR, 0);
				final int tracksTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA_STR, 0);
				final String filename = intent.getStringExtra(FILENAME_EXTRA_STR);
				// Saving needs both a non-empty name and the flag. A null name passes this test,
				// but savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveWhenDone = "".equals(filename)?false:intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA_STR, false);

				Playlist expandedPlaylist = null;
				// Cancellation is checked before any expansion work starts.
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, pl.id);
					return;
				} else {
					if (pl != null) {
						Resources res = this.getResources();
						if (res != null) {
							// Kept in a field so that onStartCommand and onDestroy can cancel it
							// while expand runs.
							this.expander = new Playlist.PlaylistExpander(pl.id, pl.title);
							if (this.expander != null) {
								String[] files = res.getStringArray(fileResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] tracksTypes = res.getStringArray(tracksTypesId);
								
								
								// Cache and metadata settings are carried over so the expanded list keeps
								// the same settings.
								this.expander.metadataCacheEnabled = pl.metadataCacheEnabled;
								this.expander.playlistCacheEnabled = pl.playlistCacheEnabled;
								this.expander.inBuiltMetadataPolicy = pl.inBuiltMetadataPolicy;
								this.expander.cached = pl.cached;
								expandedPlaylist = this.expander.expand(files, titles, descriptions, tracksTypes).build();
							}
						}
					}
				}
				// A cancel that arrives during expansion wins even if a playlist was built. That
				// playlist is dropped and not stored.
				if (this.expander != null && this.expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, pl.id);
					return;
				} 
                if (expandedPlaylist != null) {
                	this.setStatus(PlaylistStatus.EXPANDED);
                	// AudioService gets the expanded playlist before it becomes the current one.
                	AudioService.onPlaylistExpanded(expandedPlaylist);
                	
                	if (expandedPlaylist != null) {
	                	Intent expandedIntent = new Intent();
	                	expandedIntent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.EXPANDED_ACTION_STR);
	                	expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	                	expandedIntent.putExtra(PLAYLIST_ID_EXTRA_STR, expandedPlaylist.id);
	                	this.broadcaster.sendBroadcast(expandedIntent);
                	}
                	
                	// The SAVED or error broadcast from the save follows the EXPANDED broadcast.
                	if (saveWhenDone) {
                		this.savePlaylist(expandedPlaylist, filename);
                	}
                } else {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null, playlistId);
                }
			} else if ((Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + SAVE_ACTION_STR).equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// A null current playlist ends in ERROR_SAVING inside savePlaylist.
				Playlist playlist = Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra(FILENAME_EXTRA_STR);
				this.savePlaylist(playlist, filename);
			} else if ((Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + CANCEL_ACTION_STR).equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * The time is taken before load, so the age is measured from the start of the request. A
	 * negative age, meaning the save time is later than now, also counts as stale. Example: with
	 * maxAge 86400000 and savedAt 90000000 ms before now, age > maxAge, so the status becomes
	 * STALE and the method returns null. If the loader is cancelled or fails, it returns null and
	 * the status is left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed() ) {
					long age = now - this.loader.savedAt;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException fne) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				this.setStatus(PlaylistStatus.NOT_FOUND); 
			} catch(IOException ioe) {
				ioe.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Replaces the loader field with a loader that wraps the playlist. A null playlist, a null or
	 * empty name, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
					return;
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Every failure path through this method reaches here.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
		return;
	}
	
	/**
	 * Writes the status to memory and to preferences under the key "STATUS". commit writes
	 * synchronously, so a readStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.SAVED_ACTION_STR);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(FILENAME_EXTRA_STR, filename);
		this.broadcaster.sendBroadcast(savedIntent);
	}

	/**
	 * The status extra tells receivers which stage failed. The filename and playlist id extras are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.getActionPrefix() + Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.ERROR_ACTION_STR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(STATUS_EXTRA_STR, this.status.name());
		
		if (filename != null) {
			errorIntent.putExtra(FILENAME_EXTRA_STR, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(PLAYLIST_ID_EXTRA_STR, playlistId);
		}
		
		this.broadcaster.sendBroadcast(errorIntent);
	}

	private void saveStatus(String status, PlaylistStatus value) {
		SharedPreferences statusPrefs = this.getSharedPreferences(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.STATUS_PREFS_NAME, MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor editor = statusPrefs.edit();
			if (editor != null) {
				editor.putString(status, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Parses the enum name written by saveStatus. Returns UNKNOWN when no status has been saved
	 * yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences(Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.STATUS_PREFS_NAME, MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains("STATUS")) {
			 return PlaylistStatus.valueOf(statusPrefs.getString("STATUS", defaultStatus.name()));
		}
		return defaultStatus;		
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.readStatus(context);
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.readStatus(context);
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return Audioplayer_1596259739_e2ff41ef4c_PlaylistManager.currentPlaylist;
	}
}// PlaylistManager
