/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records its state through setStatus,
 * which keeps it in a volatile field and writes it to private preferences, so static helpers like
 * readStatus and isExpanding can check progress without a service reference. The shared static
 * currentPlaylist is replaced after a successful load or expand, always before AudioService is
 * told and the broadcast goes out. A cancel request is handled in onStartCommand on the main
 * thread; it sets flags and cancels the loader and expander objects that the worker checks.
 */
package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596259738_da91cd34a7_PlaylistManager extends IntentService {
	
	private static final String PREFIX = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_da91cd34a7.PlaylistManager.";
	// Extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.";
	public static final String ACTION_LOAD = PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND = PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE = PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL = PREFIX+"action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX+"broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX+"broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX+"extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX+"extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";
	/**
	 * setStatus writes status to this preferences file under key STATUS, so the value outlives
	 * this service instance and can be read from any context.
	 */
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_da91cd34a7.PlaylistManager";
	private static final String PREFS_PLAYLIST_MANAGER_STATUS = "STATUS";

	/**
	 * Written on the worker thread and read in onDestroy on the main thread. broadcastError copies
	 * it into EXTRA_STATUS, so setStatus must run before each error broadcast.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	/**
	 * Static, so a later service instance and outside callers see the same playlist. It is written
	 * after a successful load, after a successful expand, and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Shared by loading and saving: savePlaylist replaces it with a save loader. Volatile so the
	 * main-thread cancel paths see the object the worker is currently using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand. Expanding checks it before any resource is read, and loading
	 * checks it after loadPlaylist returns.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	public static String getPrefix() {
		return PREFIX;
	}

	public Audioplayer_1596259738_da91cd34a7_PlaylistManager() {
		super("Audioplayer_1596259738_da91cd34a7_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is (timestamp<=0), rather
	 * than the 86400000 ms used when the extra is absent.
	 */
	static Intent createLoadIntent(Context ctx,String filename) {
		Intent intent = new Intent(
				com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_da91cd34a7_PlaylistManager.ACTION_LOAD,null,ctx,com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_da91cd34a7_PlaylistManager.class)
				.putExtra(EXTRA_FILENAME, filename)
				.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN until a status has been stored. Stored strings come from name() in putPref,
	 * so valueOf maps them back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences!=null && preferences.contains(PREFS_PLAYLIST_MANAGER_STATUS)) {
			String statusStr = preferences.getString(PREFS_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These predicates read the persisted status, not the field, so they reflect the latest
	 * setStatus call made by any instance.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx)==PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus psmStatus = readStatus(ctx);
		return psmStatus==PlaylistStatus.LOADING || psmStatus==PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus psmStatus = readStatus(ctx);
		return psmStatus==PlaylistStatus.SAVING || psmStatus==PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** @reads	currentPlaylist
	 * 				intent.EXTRA_SAVE_AFTER_EXPANDING
	 * 				intent.EXTRA_FILES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_TRACK_TYPES_RES_ID
	 *          __resources
	 *          __expander
	 * @sets	status __expander
	 * @broadcasts BROADCAST_PLAYLIST_EXPANDED, BROADCAST_ERROR
	 */
	private void expandPlaylist(Intent intent) {
		// Set first, so isExpanding callers already see EXPANDING while the resources are being
		// read.
		setStatus(PlaylistStatus.EXPANDING);
		Playlist playlist = currentPlaylist;
		Playlist expandedPlaylist=null;
		if (playlist!=null) {
			String playlistId = playlist.id;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String destinationFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: filename null with the flag true gives true here; savePlaylist then rejects
			// the null name and reports ERROR_SAVING. An empty filename turns the save off.
			boolean saveAfterExpanding = !"".equals(destinationFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			// A cancel that arrived before this request stops it before any resource is touched;
			// the error broadcast carries the source playlist id.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null,playlist.id);
				return;
			}
			else {
				Resources res = getResources();
				// Ausencia de recursos
				if (playlist!=null && res!=null) {
					// Kept in the field so that onStartCommand or onDestroy can cancel it while
					// expand runs.
					expander = new Playlist.PlaylistExpander(playlist.id,playlist.title);
					// Error creando expansor
					if (expander!=null) {
				    	String[] files = res.getStringArray(filesResId);
				    	String[] titles = res.getStringArray(titlesResId);
				    	String[] descs = res.getStringArray(descsResId);
				    	String[] types = res.getStringArray(typesResId);
				    	// The expanded playlist inherits the cache and metadata settings of the
				    	// playlist it came from.
				    	expander.metadataCacheEnabled = playlist.metadataCacheEnabled;
                        expander.playlistCacheEnabled = playlist.playlistCacheEnabled;
                        expander.inBuiltMetadataPolicy = playlist.inBuiltMetadataPolicy;
                        expander.cached = playlist.cached;
						expandedPlaylist = expander.expand(files, titles, descs, types).build();
					}
				}
			}

			// A cancel that arrives during expand or build wins, even if a playlist was
			// produced.
			if (expander!=null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null,playlistId);
			}
			else if (expandedPlaylist!=null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist. currentPlaylist is
				// switched to the expanded one only below.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				if (expandedPlaylist!=null) {
					Intent result = new Intent();
					result.setAction(BROADCAST_PLAYLIST_EXPANDED);
					result.addCategory(Intent.CATEGORY_DEFAULT);
					// Switched before the broadcast, so receivers calling getCurrentPlaylist get
					// the expanded playlist.
					currentPlaylist=expandedPlaylist;
					result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcaster.sendBroadcast(result);
				}
				
				if (saveAfterExpanding) {
					// Runs in the same worker call. Status moves on from EXPANDED to SAVING and
					// then SAVED or ERROR_SAVING, and a second broadcast follows.
					savePlaylist(expandedPlaylist, destinationFilename);
				}
			}
			// Error expandiento playlist
			else {
				// Reached when getResources returned null or expand and build produced no
				// playlist.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,playlistId);
			}
		}
		// Ausencia playlist
		else {
			// No current playlist exists, so the error broadcast carries neither a filename nor an
			// id.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null,null);
		}

	}
	
	/** @reads	filename  timestamp
	 * @sets loader  status
	 */
	private Playlist loadPlaylist(String filename,long timestamp) {
		// Returns a playlist only when status ends FRESH. STALE, NOT_FOUND and ERROR_LOADING
		// return null; a cancelled or failed loader also returns null and leaves status at
		// LOADING.
		Playlist playlist = null;
	    loader = new Playlist.PlaylistLoader();
	    if (loader!=null) {
		    try {
		    	// now is taken before load, so the time spent loading does not count toward the
		    	// age.
		    	long now = System.currentTimeMillis();
		    	loader.load(this, filename);
		        if (!loader.isCancelled() && !loader.hasFailed()) {
			        long age = now - loader.savedAt;
			        // Example: max age 86400000 and a file saved 7200000 ms ago gives FRESH; a
			        // savedAt in the future gives a negative age and STALE; max age 0 always gives
			        // FRESH.
			        if (timestamp<=0 || (age>=0&&age<=timestamp)) {
			            playlist=loader.getPlaylist(this);
			            setStatus(PlaylistStatus.FRESH);
			        }
			        else {
			        	setStatus(PlaylistStatus.STALE);
			        }
		        }
		    }
		    // No existe fichero playlist
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
		    }
		    // Error leyendo fichero
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
	    }
	    return playlist;
	}
	
	/** @sets loader  status
	 * @broadcasts BROADCAST_PLAYLIST_SAVED
	 */
	private void savePlaylist(Playlist playlist,String filename) {
		// Nombre de fichero valido
		if (playlist!=null && filename!=null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// While status is SAVING, onDestroy leaves this loader alone, so a save in progress is
			// not marked cancelled.
			loader=new Playlist.PlaylistLoader(playlist);
			if (loader!=null) {
				try {
					loader.save(this,filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning skips the error path below, which is shared by every failing case.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Error grabando playlist
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached on a null playlist, a null or empty filename, or an IOException from save. The
		// filename is attached only when non-null.
		broadcastError(filename,null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		this.status=newStatus;
		// commit writes synchronously, so once this returns readStatus already sees the new value.
		putPref(PREFS_PLAYLIST_MANAGER_STATUS, status);
	}

	private void putPref(String key,PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences!=null) {
			SharedPreferences.Editor prefEditor = preferences.edit();
			if (prefEditor!=null) {
				prefEditor.putString(key, status.name());
				prefEditor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		// Runs on the main thread while the worker may still be inside a load or expand. The
		// cancel intent is still passed to super and queued, where onHandleIntent ignores it.
		if (intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader!=null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander!=null) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent,flags,startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast goes through it and stays within
		// the app process.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Marks a pending or running load loader cancelled, but leaves a save loader untouched
		// while status is SAVING.
		if (status!=PlaylistStatus.SAVING && loader!=null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander!=null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent!=null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 86400000 ms default applies only when the extra is missing; createLoadIntent
				// always sends 0.
				final long timestamp = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// error fichero no valido
				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
					}
				else {
					Playlist playlist = loadPlaylist(filename, timestamp);
					// Cancelada operacion carga playlist
					if (cancelled || loader!=null && loader.isCancelled() || expander!=null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
					// Error carga playlist
					else if (playlist==null) {
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING after a failed load.
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);
	                    broadcaster.sendBroadcast(result);
					}
					// Carga playlist correcta
					else {
						if (playlist!=null) {
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before AudioService is notified and the broadcast is sent, so
							// both see the new playlist.
							currentPlaylist=playlist;
							AudioService.onPlaylistLoaded(playlist);
							result.putExtra(EXTRA_FILENAME,filename);
							result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(result);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				expandPlaylist(intent);
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared currentPlaylist, which may be an expanded playlist.
				// savePlaylist sets SAVING again only when its arguments are valid.
				savePlaylist(currentPlaylist,intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	private void broadcastSaved(String filename) {
		Intent result = new Intent();
		result.setAction(BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(result);
	}
	
	/**
	 * Sends the current status field; the filename and playlist id extras are added only when
	 * non-null.
	 */
	private void broadcastError(String filename,String playlistId) {
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) result.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null) result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(result);
	}

}
