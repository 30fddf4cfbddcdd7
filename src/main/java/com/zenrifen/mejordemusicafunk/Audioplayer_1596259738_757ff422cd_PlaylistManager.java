/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each phase is reported as a status kept in SharedPreferences and through local broadcasts. LOAD
 * reads a file through a PlaylistLoader and drops it when it is older than the allowed age.
 * Otherwise the result is kept in the static currentPlaylist and handed to AudioService. EXPAND
 * builds a new playlist from four string-array resources plus the current playlist's metadata, and
 * SAVE writes currentPlaylist to a file. CANCEL is acted on in onStartCommand on the main thread,
 * which flags the service and cancels the in-flight loader or expander for the worker to notice.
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

public class Audioplayer_1596259738_757ff422cd_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding only the "STATUS" key, so other components can read progress
	 * through readStatus without binding to the service.
	 */
	private static final String PREFS_NAME = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_757ff422cd.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Shared by request actions ("action.LOAD", "action.EXPAND", "action.SAVE", "action.CANCEL")
	 * and broadcast actions ("broadcast.ERROR" and the others); receivers must match the full
	 * string.
	 */
	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_757ff422cd.PlaylistManager.";
	}

	/**
	 * A max age of 0 disables the staleness check in loadPlaylist, so a load started this way
	 * accepts a file of any age; an intent without this extra defaults to one day instead.
	 */
	static Intent createLoadIntent(final Context fx, final String fname) {
		final String APREFIX = getActionPrefix();

		Intent loadIntent = new Intent(APREFIX + "action.LOAD", null, fx, Audioplayer_1596259738_757ff422cd_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_PREFIX + "FILENAME", fname);
		loadIntent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

		return loadIntent;
	}

	/**
	 * Keeps the in-memory copy used in broadcasts and the persisted copy in step; commit writes
	 * synchronously, so readStatus elsewhere sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Returns UNKNOWN when nothing was stored yet; otherwise the stored name, written from an enum
	 * constant by saveStatus, is turned back into that constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper fx) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;

		SharedPreferences fsp = fx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (fsp != null && fsp.contains("STATUS")) {
			value = PlaylistStatus.valueOf(fsp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return value;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences fsp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (fsp != null) {
			SharedPreferences.Editor fspEditor = fsp.edit();
			if (fspEditor != null) {
				fspEditor.putString(key, status.name());
				fspEditor.commit();
			}
		}
	}

	/**
	 * The current status goes with every error, so receivers can tell a failure from a
	 * cancellation and which phase it hit; the file name and playlist id are added only when
	 * known.
	 */
	private void sendErrorBroadcast(String fname, String expandedFrom) {
		Intent fi = new Intent();
		fi.setAction(getActionPrefix() + "broadcast.ERROR");
		fi.addCategory(Intent.CATEGORY_DEFAULT);
		fi.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
		if (fname != null) {
			fi.putExtra(EXTRA_PREFIX + "FILENAME", fname);
		}
		if (expandedFrom != null) {
			fi.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedFrom);
		}
		this.broadcastManager.sendBroadcast(fi);
	}

	private void sendSavedBroadcast(String fname) {
		Intent si = new Intent();
		si.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		si.addCategory(Intent.CATEGORY_DEFAULT);
		si.putExtra(EXTRA_PREFIX + "FILENAME", fname);
		this.broadcastManager.sendBroadcast(si);
	}

	public Audioplayer_1596259738_757ff422cd_PlaylistManager() {
		super(Audioplayer_1596259738_757ff422cd_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method relies on this manager, and the framework runs onCreate before
		// handing any intent to the worker.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Called on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE never
	 * overlap; unknown actions fall through with no effect.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		final String APREFIX = getActionPrefix();

		if ((APREFIX + "action.LOAD").equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String fname = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
			// defaults to one day
			long maxAge_ms = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

			if (fname == null || "".equals(fname)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(fname, null);
				return;
			}

			Playlist playlist = loadPlaylist(fname, maxAge_ms);

			// A CANCEL handled on the main thread during the load shows up here through the flag
			// or the loader's state, and it takes precedence over any playlist that was read.
			if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(fname, null);
				return;
			}

			// The loaded playlist becomes currentPlaylist, so later EXPAND and SAVE requests work
			// on it.
			if (playlist != null) {
				if (playlist != null) {
					Intent fi = new Intent();
					fi.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					fi.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					fi.putExtra(EXTRA_PREFIX + "FILENAME", fname);
					fi.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", currentPlaylist.id);
					broadcastManager.sendBroadcast(fi);
				}
			} else {
				// The status gives the reason set in loadPlaylist (STALE, NOT_FOUND or
				// ERROR_LOADING); if the loader reports failure without throwing, it is still
				// LOADING.
				Intent fi = new Intent();
				fi.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				fi.addCategory(Intent.CATEGORY_DEFAULT);
				fi.putExtra(EXTRA_PREFIX + "STATUS", status.name());
				fi.putExtra(EXTRA_PREFIX + "FILENAME", fname);
				broadcastManager.sendBroadcast(fi);
			}

		} else if ((APREFIX + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist ePlaylist = null;
			boolean saveAfterExpanding = false;

			// EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist; without one it
			// fails with neither file name nor id.
			Playlist playlistFrom = currentPlaylist;
			if (playlistFrom == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			String playlistId = playlistFrom.id;

			// Callers must pass all four array ids; 0 is not a valid resource id, and
			// getStringArray throws Resources.NotFoundException for it.
			int pFilesId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
			int pTitlesId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
			int pDescsId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
			int pTTypeId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

			String fname = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
			// Saving happens only when asked for and the file name is not empty; a null name still
			// passes here and ends as ERROR_SAVING in savePlaylist.
			saveAfterExpanding = ("".equals(fname) ? false : intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false));

			if (this.cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistFrom.id);
				return;
			} else {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlistFrom.id, playlistFrom.title);
					if (expander != null) {
						String[] files = res.getStringArray(pFilesId);
						String[] titles = res.getStringArray(pTitlesId);
						String[] descs = res.getStringArray(pDescsId);
						String[] ttypes = res.getStringArray(pTTypeId);

						expander.description = playlistFrom.description;
						expander.imageUrl = playlistFrom.imageUrl;
						expander.author = playlistFrom.author;
						expander.category = playlistFrom.category;

						// The four arrays are read as parallel lists in the order files, titles,
						// descriptions, track types.
						ePlaylist = expander.expand(files, titles, descs, ttypes).build();
					}
				}
			}

			// A cancel that reached the expander while expand ran is reported instead of the
			// result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			} else {

				if (ePlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is passed the expanded playlist before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(ePlaylist);

					if (ePlaylist != null) {
						Intent fi = new Intent();
						fi.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						fi.addCategory(Intent.CATEGORY_DEFAULT);
						// From here on, SAVE and any further EXPAND use the expanded playlist.
						currentPlaylist = ePlaylist;
						fi.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", currentPlaylist.id);
						this.broadcastManager.sendBroadcast(fi);
					}

					// Runs after the expanded broadcast, so receivers see PLAYLIST_EXPANDED before
					// PLAYLIST_SAVED, and the status moves from EXPANDED through SAVING to SAVED
					// or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(ePlaylist, fname);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			}

		} else if ((APREFIX + "action.SAVE").equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// A null currentPlaylist or a missing file name ends as ERROR_SAVING with an error
			// broadcast.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));

		} else if ((APREFIX + "action.CANCEL").equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	/**
	 * Only invalid input or a thrown IOException counts as failure; the loader is kept in the
	 * field, where onDestroy leaves it alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fname) {
		boolean error = false;

		if (playlist == null || fname == null || "".equals(fname)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, fname);

					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(fname);
				} catch (IOException ex) {
					ex.printStackTrace();
					error = true;
				}
			}
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(fname, null);
		}
	}

	/**
	 * Returns null for a stale, missing or unreadable file, and when the loader is cancelled or
	 * failed. For example, maxAge_ms 86,400,000 with savedAt 90,000,000 ms before now gives an age
	 * over the limit, so the status is STALE. A future savedAt gives a negative age and is also
	 * stale, while a maxAge_ms of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(String fname, long maxAge_ms) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so reading time does not count toward the file's age.
				final long now_ms = System.currentTimeMillis();
				loader.load(this, fname);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long fage_ms = now_ms - loader.savedAt;
					if (maxAge_ms > 0 && (fage_ms < 0 || fage_ms > maxAge_ms)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (playlist);
	}

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * status, loader and expander below are shared the same way.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds the loader or expander of the current operation; onStartCommand and onDestroy cancel
	 * whichever is set.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so the playlist outlives this service instance, which the framework stops once its
	 * queue is empty, and stays reachable through the getters.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return (currentPlaylist);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These read the persisted status rather than the field, so they answer from any component
	 * even when the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier request is still being handled. The CANCEL intent is still passed to super and later
	 * reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String APREFIX = getActionPrefix();

			if ((APREFIX + "action.CANCEL").equals(intent.getAction())) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}

		return (super.onStartCommand(intent, flags, startId));
	}

	/**
	 * A loader is not cancelled during SAVING, so a write in progress is not cut off; a running or
	 * pending expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (this.expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}
}
