/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result as a local broadcast. CANCEL is handled in onStartCommand on the main
 * thread instead. It sets volatile flags and the cancelled state of the live loader or expander,
 * which the worker checks after each step. Status is kept in a field and also written to
 * SharedPreferences so that the static getStatus helpers can read it without a service instance.
 * The current playlist is a static field, and EXPAND works on it, so a LOAD or setCurrentPlaylist
 * must come before an EXPAND.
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

public class Audioplayer_1596259738_b6677dc688_PlaylistManager extends IntentService {
	/**
	 * Static, so other classes can reach it through getCurrentPlaylist and it outlives any single
	 * service instance while the process lives.
	 */
	private static Playlist currentPlaylist /* = null */;

	/**
	 * Volatile because the main thread (CANCEL, onDestroy) writes cancel state into this object
	 * while the worker thread uses it; savePlaylist also replaces it with a loader doing the save.
	 */
	private volatile Playlist.PlaylistLoader loader /* = null */;
	private volatile Playlist.PlaylistExpander expander /* = null */;
	private volatile boolean cancelled /* = false */;
	private LocalBroadcastManager broadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1596259738_b6677dc688_PlaylistManager() {
		super("Audioplayer_1596259738_b6677dc688_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a saved playlist of any age; without the extra,
	 * onHandleIntent would use 86400000 ms (24 hours).
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent;
		intent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.LOAD", null, context, Audioplayer_1596259738_b6677dc688_PlaylistManager.class);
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
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Cancel is caught here because onHandleIntent runs queued intents one after another, so a
		// queued CANCEL would only be seen after the running LOAD or EXPAND had finished.
		if(intent != null && "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if(expander != null) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the save operation, so it is left alone and only a
		// load in progress gets cancelled.
		if(status != PlaylistStatus.SAVING && loader != null) {
			if((loader.isPending() || loader.isRunning()) == true) {
				// Cancel the loading operation
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null) {
			if((expander.isPending() || expander.isRunning()) == true) {
				// Cancel the expanding operation
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING through an ERROR broadcast even if a playlist came back.
					if(cancelled == true || (loader != null && loader.isCancelled() == true) || (expander != null && expander.isCancelled() == true)) {
						// Cancelled playlist loading or expanding.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							final Intent newIntent = new Intent();
							newIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.broadcast.PLAYLIST_LOADED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist becomes current before AudioService and the broadcast
							// receivers are told, so getCurrentPlaylist already returns it when
							// they react.
							setCurrentPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);
							newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
							newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast(newIntent);
						}
					} else {
						final Intent newIntent = new Intent();
						newIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left behind: STALE, NOT_FOUND
						// or ERROR_LOADING, or still LOADING when the loader failed without
						// throwing.
						newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
						newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(newIntent);
					}
				} else {
					// No filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist inputPlaylist = getCurrentPlaylist();
				if(inputPlaylist != null) {
					Playlist outputPlaylist = null;
					final String id = inputPlaylist.id;
					// The four resource IDs name parallel string arrays handed to expand together,
					// so the caller must supply all of them.
					final int entriesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
					// A null filename still passes this check when the flag is set; savePlaylist
					// then rejects it and broadcasts ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if(cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else if(inputPlaylist != null) {
						final Resources res = getResources();
						if(res != null) {
							// Kept in the field so CANCEL and onDestroy can stop a long expansion.
							expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
							if(expander != null) {
								final String[] entries = res.getStringArray(entriesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] types = res.getStringArray(typesResId);

								expander.title = inputPlaylist.title;
								expander.description = inputPlaylist.description;
								expander.author = inputPlaylist.author;
								expander.category = inputPlaylist.category;
								outputPlaylist = expander.expand(entries, titles, descriptions, types).build();
							}
						}
					}
					
					// As with loading, cancellation takes precedence over any playlist the
					// expander may have built.
					if(expander != null && expander.isCancelled() == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if(outputPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						final Playlist playlist = outputPlaylist;
						// Unlike the load path, AudioService hears about the expanded playlist
						// before it becomes current at setCurrentPlaylist below.
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null) {
							final Intent newIntent = new Intent();
							newIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast(newIntent);
						}
						// Saving runs after the EXPANDED broadcast and moves the status on to
						// SAVING and then SAVED or ERROR_SAVING, so the persisted EXPANDED value
						// does not last.
						if(save == true) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.SAVE".equals(action)){
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			} else if("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.action.CANCEL".equals(action)){
				// Handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Reads the persisted status. It returns UNKNOWN if nothing has been written yet, and it
	 * relies on the stored string being a name written by saveStatus, since valueOf throws on any
	 * other text.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager", 0);
		if(prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	// Getters and setters.
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * The field feeds the STATUS extra in this instance's broadcasts, and the preference copy
	 * serves the static readers.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences.Editor editor;
		final SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager", 0);
		if(prefs != null) {
			editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The time is taken before the load, so the age is measured from when the request
				// started. For example, with now 1000, savedAt 400 and maxAge 500, ageMillis is
				// 600, giving STALE and a null result.
				final long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if(!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillis = now - loader.savedAt;
					// A savedAt later than now makes the age negative, which counts as stale
					// unless maxAge is 0 or less.
					if(maxAge <= 0L || (ageMillis >= 0L && ageMillis <= maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the loader field, so a CANCEL arriving during the save acts on this save
			// loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);					
				} catch (final IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * STATUS always carries the current status field, so callers set the failure status before
	 * calling this; the filename and ID extras are added only when known.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent newIntent = new Intent();
		newIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.broadcast.ERROR");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);}
		if(playlistId != null) {newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);}
		broadcaster.sendBroadcast(newIntent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent newIntent = new Intent();
		newIntent.setAction("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.broadcast.PLAYLIST_SAVED");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(newIntent);
	}
	
	/**
	 * Returns the common start of every action and broadcast string this service uses.
	 */
	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_b6677dc688.PlaylistManager.";
	}
}
