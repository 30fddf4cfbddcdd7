/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time. Each step records a PlaylistStatus both in a field and in SharedPreferences,
 * so the static helpers can read the state from other components. Results go out as local
 * broadcasts. The static currentPlaylist is what a save writes and what an expansion starts from.
 * Cancel intents are handled in onStartCommand on the main thread, before queuing. That sets flags
 * the worker checks after a load or expansion returns.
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

// Hilo que maneja persistencia de Playlist y comunica con el Activity, Audioplayer (interfaz de usuario) y el Servicio de Audio
public class Audioplayer_1596259738_0867e2f82b_PlaylistManager extends IntentService {

	/**
	 * Replaced on each load and save. It is volatile because onStartCommand and onDestroy read and
	 * cancel it from the main thread while the worker uses it.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage = null;

	/**
	 * Set to a new expander for each expansion, so a cancel from the main thread can reach the one
	 * in progress.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander = null;

	/**
	 * Only set to true, in onStartCommand, and stays true for this service instance. Any later
	 * load or expansion handled by the same instance then reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * In-memory copy of the persisted status. broadcastError reads it to tell receivers which
	 * stage failed.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it is shared across service instances and with the callers of getCurrentPlaylist
	 * and setCurrentPlaylist. A successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Assigned in onCreate; every broadcast helper needs it.
	 */
	private LocalBroadcastManager broadcastManager;

	// Posibles acciones
	public static final String ACTION_LOAD = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.action.CANCEL";

	// Extras (datos)
	public static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";

	/**
	 * Long extra. Zero or a negative value disables the age check in loadPlaylist. When the extra
	 * is absent, onHandleIntent uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Carries the name of a PlaylistStatus constant.
	 */
	public static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
	
	/**
	 * Boolean extra for ACTION_EXPAND. It only takes effect when EXTRA_FILENAME is not empty.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Int resource ids of string arrays, read with a default of 0 when absent. The same applies to
	 * the three ids that follow.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcasts enviados, pueden ser capturados via un BroadcastReceiver registrado.
	public static final String BROADCAST_PLAYLIST_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Sent when a load was not cancelled but produced no playlist. EXTRA_STATUS then tells the
	 * reason, such as STALE or NOT_FOUND.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Al expandir una lista
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Carries the current status plus the filename or playlist id when they are known.
	 */
	public static final String BROADCAST_ERROR = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.broadcast.ERROR";

	// Para almacenamiento en SharedPreferences
	public static final String STATUS = "STATUS";

	public Audioplayer_1596259738_0867e2f82b_PlaylistManager() {
		super("Audioplayer_1596259738_0867e2f82b_PlaylistManager");
	}
	
	/**
	 * Shared prefix of the action and broadcast strings; the extras use a different prefix.
	 */
	public static String getActionPrefix() {
		return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager.";
	}
	
	static Intent createLoadIntent(final Context context, final String playlistFilename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596259738_0867e2f82b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// Passing 0L disables the staleness check, so a load started through this intent accepts a
		// saved file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Reads the persisted status rather than the field, so it also works where no service instance
	 * is at hand.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when the key is missing. PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus retValue = PlaylistStatus.UNKNOWN;
		
		// Mode 0 is MODE_PRIVATE. The file name must match the one used in putStatus.
		final SharedPreferences settings = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager", 0);
		if (settings != null && settings.contains(STATUS)) {
			retValue = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return retValue;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * commit writes synchronously, so the status is stored before the broadcast that usually
	 * follows it.
	 */
	private void putStatus(final String property, final PlaylistStatus status) {
		final SharedPreferences settings = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_0867e2f82b.PlaylistManager", 0);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(property, status.name());
				editor.commit();
			}
		}
	}
	
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}
	
	/**
	 * Envía broadcast para actualizar la UI con la Playlist cargada.
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED );
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Updated before AudioService is told and before the broadcast, so receivers that call
			// getCurrentPlaylist see the new list.
			currentPlaylist = playlist;	// usa el nuevo.
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Envía broadcast para confirmar el éxito de la operación de salvado.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED );
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR );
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
	 * Operación de carga de Playlist
	 * 
	 * @param filename nombre del archivo de persistencia
	 * @param maxAgeMillis antiguedad máxima del archivo en milisegundos
	 * @return objeto Playlist serializado en memoria
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist retValue = null;
		
		// Stored in the field before load starts, so a cancel arriving through onStartCommand can
		// mark this loader.
		playlistStorage = new Playlist.PlaylistLoader();
		if (playlistStorage != null) {
			try {
				final long startTime = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// If the loader was cancelled or failed without throwing, null is returned and the
				// status stays LOADING.
				if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
					// Example: startTime 100000 and savedAt 40000 give an age of 60000. With
					// maxAgeMillis 50000 the status becomes STALE and null is returned. A negative
					// age, meaning a save time later than now, is also treated as stale.
					final long archiveAge = startTime - playlistStorage.savedAt;
					if (maxAgeMillis > 0 && (archiveAge < 0 || archiveAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} 
					else {
						retValue = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return retValue;
	
	}
	
	/**
	 * Operación de guardado de lista al disco
	 * 
	 * @param playlist playlist a guardar al disco
	 * @param filename nombre del archivo de persistencia
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty filename, or no playlist, fails before any file access.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// This loader wraps the playlist to save. With the status at SAVING, onDestroy leaves
			// it running.
			playlistStorage = new Playlist.PlaylistLoader(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager =  LocalBroadcastManager.getInstance(this);
		
	}

	@Override
	public void onDestroy() {
		// Detiene una carga o expansión en curso; un guardado se deja terminar.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && 
				(playlistStorage.isRunning() || playlistStorage.isPending())) {
			// The loader is cancelled through its state field, whereas the expander is cancelled
			// through cancel().
			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending() )) {
			playlistExpander.cancel();
		}	
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Es un día : 24hrs * 60min * 60seg * 1000ms
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading returns, because a cancel from the main thread can
					// land while loadPlaylist runs.
					if (cancelled || playlistStorage != null && playlistStorage.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						}
						else {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static, so a concurrent setCurrentPlaylist does not change the
				// source mid-expansion.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.id;
					// A missing id yields 0. Resources.getStringArray throws NotFoundException for
					// an id that does not exist.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. In that case savePlaylist later sets
					// ERROR_SAVING and broadcasts an error.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedList = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						// Returns early, so none of the result handling below runs.
						return;
					}
					else {
						final Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.category = sourcePlaylist.category;
								playlistExpander.imageUrl = sourcePlaylist.imageUrl;
								expandedList = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation takes precedence over a built list. An expander cancelled
					// during expand is reported as CANCELLED_EXPANDING even if a list came back.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedList != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedList);

						if (expandedList != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED );
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedList;	// usa el nuevo.
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs after the expanded broadcast. The status then moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedList, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. It replaces that with ERROR_SAVING when
				// currentPlaylist is null or the filename is empty.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// La cancelación se atiende en onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand (final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStorage != null) {
					playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
	return super.onStartCommand(intent, flags, startId);
   }
	
}
