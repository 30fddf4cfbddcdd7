/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a saved playlist file and
 * checks its age. EXPAND builds a larger playlist from the loaded one plus four string-array
 * resources, and may save it. SAVE writes the loaded playlist to a file. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so the static is-helpers can answer
 * from any ContextWrapper. Results go out as local broadcasts, and a loaded or expanded playlist
 * is kept in a static field that AudioService is told about. A CANCEL intent is caught in
 * onStartCommand on the main thread, where it flags the loader and expander the worker is using.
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

public class Audioplayer_1596259739_56c08e8b35_PlaylistManager extends IntentService {
	/**
	 * The worker thread writes this field, and onStartCommand and onDestroy read it on the main
	 * thread, hence volatile. savePlaylist also reuses it for a loader that wraps the playlist
	 * being saved.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getLoadedPlaylist. EXPAND and SAVE both read it, so without an earlier load or
	 * setLoadedPlaylist they end in an error status.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set only by a CANCEL intent, and checked by the worker after loading and before expanding.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1596259739_56c08e8b35_PlaylistManager() {
		super("Audioplayer_1596259739_56c08e8b35_PlaylistManager");
	}

	/**
	 * Builds the intent for a LOAD. MAX_AGE_MILLISECS is 0, which makes loadPlaylist accept the
	 * file however old it is; an intent without that extra gets the 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		String prefix = getPackagePrefix();
		Intent intent = new Intent((prefix + "action.LOAD"), null, context, Audioplayer_1596259739_56c08e8b35_PlaylistManager.class);
		intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader field holds the saving loader from savePlaylist, so it is left
		// alone then. Otherwise a loader still running or pending is marked CANCELLED.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService hands intents to its worker one at a time, so a CANCEL is acted on here as
		// it arrives, not after the running job. The intent still goes to super and later reaches
		// the empty CANCEL branch of onHandleIntent.
		if ((intent != null) && ((getPackagePrefix() + "action.CANCEL").equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String prefix = getPackagePrefix();
			String action = intent.getAction();
			if ((prefix + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
				// A missing extra means 24 * 3600000 ms, one day. createLoadIntent always sends 0,
				// meaning no age limit.
				long maxAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", (24L * 3600000L));
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over a result: even a successfully loaded playlist is
					// dropped and CANCELLED_LOADING is reported.
					boolean loading = (loader != null) && loader.isCancelled();
					boolean expanding = (expander != null) && expander.isCancelled();
					if (cancelled || loading || expanding) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// Reached when loadPlaylist returned null. The STATUS extra carries
						// whatever status loadPlaylist left, such as STALE or NOT_FOUND, so
						// receivers can tell the reasons apart.
						Intent broadcast = new Intent();
						broadcast.setAction((prefix + "broadcast.PLAYLIST_NOT_LOADED"));
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(broadcast);
					}
				}
			} else if ((prefix + "action.EXPAND").equals(action)) {
				String playlistId = null;
				Playlist originalPlaylist = null;
				Playlist expandedPlaylist = null;
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				// EXPAND needs a playlist already in the static field. With none, it falls through
				// to ERROR_EXPANDING and a broadcast with no filename or id.
				originalPlaylist = getLoadedPlaylist();
				if (originalPlaylist != null) {
					playlistId = originalPlaylist.id;
					// Each extra defaults to 0 and is used below as a string-array resource id, so
					// the sender must supply all four.
					filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, since "".equals(null) is false. The flag
					// then decides alone, and savePlaylist reports ERROR_SAVING for the null name.
					boolean save = !("".equals(filename)) && intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if (originalPlaylist != null) {
						Resources bundleResources = getResources();
						if (bundleResources != null) {
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (expander != null) {
								String[] files = bundleResources.getStringArray(filesResId);
								String[] titles = bundleResources.getStringArray(titlesResId);
								String[] descriptions = bundleResources.getStringArray(descriptionsResId);
								String[] trackTypes = bundleResources.getStringArray(trackTypesResId);
								expander.description = originalPlaylist.description;
								expander.category = originalPlaylist.category;
								expander.author = originalPlaylist.author;
								expander.imageUrl = originalPlaylist.imageUrl;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked before the result, so a cancel during expand reports
					// CANCELLED_EXPANDING and nothing is stored or saved.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. The broadcast below then
						// replaces the stored playlist with the expanded one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// Saving runs after the broadcast, so receivers learn of the expanded
						// playlist first. The status then moves on from EXPANDED to SAVING, and
						// then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((prefix + "action.SAVE").equals(action)) {
				String filename = null;
				Playlist playlist = null;
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is in the static field. If it is null, or the filename is null or
				// empty, savePlaylist sets ERROR_SAVING and broadcasts an error.
				playlist = getLoadedPlaylist();
				filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ((prefix + "action.CANCEL").equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and passes the age
	 * check. The status set here is FRESH, STALE, NOT_FOUND or ERROR_LOADING; a cancelled or
	 * failed load leaves it unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long now;
		long diff;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before load, so time spent loading does not count toward the
				// age. With maxAge 86400000, a file saved 2 hours earlier gives diff 7200000 and
				// is FRESH; one saved 25 hours earlier gives 90000000 and is STALE.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled()) {
					playlist = null;
				} else if (loader.hasFailed()) {
					playlist = null;
				} else {
					diff = now - loader.savedAt;
					// A positive maxAge rejects playlists that are older than maxAge or dated in the future.
					if ((maxAge <= 0L) || ((diff >= 0L) && (diff <= maxAge))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

	/**
	 * Reads the status last written by setStatus in any service instance, and returns UNKNOWN when
	 * none is stored. The stored string goes through valueOf, so it must be a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_56c08e8b35.PlaylistManager", Context.MODE_PRIVATE);
		if ((statusPrefs != null) && (statusPrefs.contains("STATUS"))) {
			String statusName = statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Used as the prefix for action and broadcast names only. Extra keys are fixed literals with a
	 * different prefix, so senders must use those exact keys.
	 */
	public static String getPackagePrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_56c08e8b35.PlaylistManager.";
	}

	/**
	 * Every status change goes through here, so the field and the stored copy stay equal. commit
	 * writes synchronously, so readStatus in another component sees the new value once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPrefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_56c08e8b35.PlaylistManager", Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor editor = statusPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The static playlist is set and AudioService is notified before the broadcast goes out, so a
	 * receiver that calls getLoadedPlaylist gets the new playlist.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction((getPackagePrefix() + "broadcast.PLAYLIST_LOADED"));
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			AudioService.onPlaylistLoaded(playlist);
			broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
			broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}

	static void setLoadedPlaylist(Playlist playlist) {
		Audioplayer_1596259739_56c08e8b35_PlaylistManager.loadedPlaylist = playlist;
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction((getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED"));
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}

	/**
	 * Sends the current status field, so each caller sets the status first. Filename and playlist
	 * id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction((getPackagePrefix() + "broadcast.ERROR"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

	private void savePlaylist(Playlist p, String filename) {
		if ((p == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one that wraps p, which is why onDestroy checks for
			// SAVING before cancelling it.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try {
					loader.save(this, filename);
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

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction((getPackagePrefix() + "broadcast.PLAYLIST_SAVED"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcast);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * In these helpers, EXPANDING counts as both loading and saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
}
