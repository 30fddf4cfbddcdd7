package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service loads, expands and saves playlists in the background.
 */
public class Audioplayer_1596259738_4098078465_PlaylistManager extends IntentService {

        // loads and saves playlist files
        private volatile Playlist.PlaylistLoader loader;
        
        // expands playlists from resources
        private volatile Playlist.PlaylistExpander expander;
        
        // current status
        private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // last recorded complete playlist, either loaded from file or expanded from resources
        private static Playlist currentPlaylist;
        
        // controls cancellation of operations
        private volatile boolean cancelled;
        
        // broadcaster
        private android.support.v4.content.LocalBroadcastManager broadcastManager;
        
        /**
         * Creates an intent to load a playlist file, whatever its age.
         * 
         * @param context Context of the service
         * @param filename The filename
         * @return Intent for loading playlist
         */
        static Intent createLoadIntent(Context context, String filename) {
                // The action is the prefix plus ACTION_LOAD, the same string onHandleIntent
                // compares against, so changing either side alone sends the intent past every
                // branch.
                Intent intent = new Intent(Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() +
                                Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1596259738_4098078465_PlaylistManager.class);
                
                // A null or empty filename makes onHandleIntent set ERROR_LOADING and broadcast an
                // error without reading anything.
                intent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME, filename);
                
                // use 0 to specify that we don't care how old the playlist was
                intent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
                
                return intent;
        }

        /**
         * Gates access to constructor so that instances can only be created by the Android framework.
         */
        public Audioplayer_1596259738_4098078465_PlaylistManager() {
                // The name passed to IntentService names its worker thread; intents are handled
                // one at a time there, so a load, an expand and a save of this service never
                // overlap.
                super(Audioplayer_1596259738_4098078465_PlaylistManager.class.getSimpleName());
        }

	/**
	 * Loads a playlist from a file.
	 * 
	 * @param filename
	 *            Name of file containing the playlist file.
	 * @param maxAgeMillisecs
	 *            If the age of the playlist file exceeds this age, the playlist
	 *            will not be loaded and the status will be set to
	 *            PlaylistStatus.STALE. If this parameter has a value of 0, this
	 *            check will not be performed.
	 * @return Playlist that was loaded, null if not
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader == null) {
			return null;
		}

		try {
			// The time is taken before opening, so the age is measured from when this load
			// started.
			long millisecs = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled or failed open returns without setting a status, so the status stays
			// LOADING as set by onHandleIntent.
			if (loader.isCancelled() || loader.hasFailed()) {
				return null;
			}

			// Example: with a maximum of 86,400,000 ms and a timestamp 90,000,000 ms old the
			// playlist is STALE; a timestamp in the future gives a negative age and is also STALE;
			// a maximum of 0 skips the check.
			long playlistFileAgeMillisecs = millisecs - loader.savedAt;
			if (maxAgeMillisecs > 0 &&
					(playlistFileAgeMillisecs < 0 || playlistFileAgeMillisecs > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				// The playlist is still null here, so the caller broadcasts PLAYLIST_NOT_LOADED
				// with status STALE.
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		} catch (FileNotFoundException fnf) {
			// This catch must stay before the IOException catch because FileNotFoundException is
			// its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads current status.
	 * 
	 * @param contextWrapper Context for getting preferences
	 * @return Current status
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This must use the same preferences name as writeStatus or every read returns UNKNOWN.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs == null || !prefs.contains(PREF_STATUS)) {
			return status;
		}

		// valueOf throws IllegalArgumentException if the stored text is not the name of a
		// PlaylistStatus constant, for example after a constant is renamed.
		return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
	}

	/** Action name prefix */
        public static String getActionPrefix() {
                // Action and broadcast names both begin with TAG, while the extras use their own
                // shorter prefix.
                return TAG + ".";
        }

        // name of the preferences and prefix of the action names
        private static final String TAG = "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_4098078465.PlaylistManager";

        // action names
        private static final String ACTION_LOAD = "action.LOAD";

        // playlist loaded/expanded broadcast
        private static final String BROADCAST_PLAYLIST_LOADED = TAG
                        + ".broadcast.PLAYLIST_LOADED";

        private static final String BROADCAST_PLAYLIST_EXPANDED = TAG
                        + ".broadcast.PLAYLIST_EXPANDED";

        // playlist saved broadcast
        private static final String BROADCAST_PLAYLIST_SAVED = TAG
                        + ".broadcast.PLAYLIST_SAVED";

        // playlist not loaded broadcast
        private static final String BROADCAST_PLAYLIST_NOT_LOADED = TAG
                        + ".broadcast.PLAYLIST_NOT_LOADED";

        // error broadcast
        private static final String BROADCAST_ERROR = TAG + ".broadcast.ERROR";

        // extra fields
        private static final String EXTRA_FILENAME = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME";
        /**
         * Senders and receivers must use these exact keys; the status extra holds the enum name,
         * not its ordinal.
         */
        private static final String EXTRA_STATUS = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS";
        private static final String EXTRA_PLAYLIST_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID";
        private static final String EXTRA_MAX_AGE_MILLISECS = "com.zenrifen.mejordemusicafunk.PlaylistManager"
                        + ".extra.MAX_AGE_MILLISECS";

        // preferences
        private static final String PREF_STATUS = "STATUS";

        // time period in milliseconds that determines whether a playlist is stale
        private static final long TWENTY_FOUR_HOURS = 24L * 60L * 60L * 1000L;

        /**
         * Sets the current playlist. The field is static and might be null.
         * 
         * @param playlist Playlist to set
         */
        static void setCurrentPlaylist(Playlist playlist) {
                // The field is static, so it outlives any one service instance and is shared with
                // callers outside the worker thread.
                currentPlaylist = playlist;
        }

        // expand playlist extras
        private static final String ACTION_EXPAND = "action.EXPAND";
        private static final String EXTRA_FILES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID";
        private static final String EXTRA_TITLES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID";
        private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager"
                        + ".extra.DESCRIPTIONS_RES_ID";
        private static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenrifen.mejordemusicafunk.PlaylistManager"
                        + ".extra.TRACK_TYPES_RES_ID";

        private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenrifen.mejordemusicafunk.PlaylistManager"
                        + ".extra.SAVE_AFTER_EXPANDING";
        // save playlist extras
        private static final String ACTION_SAVE = "action.SAVE";

        // cancel loading or expanding of a playlist
        private static final String ACTION_CANCEL = "action.CANCEL";

        /**
         * Saves a playlist to a local file.
         * 
         * @param playlist Playlist to save
         * @param filename Filename for saving the playlist
         */
        private void savePlaylist(Playlist playlist, String filename) {
                // An empty request still ends in ERROR_SAVING with an error broadcast; a null
                // filename is left out of that broadcast.
                if (playlist == null || filename == null || "".equals(filename)) {
                        // nothing to save
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        this.broadcastError(filename, null);
                        return;
                }

                final String playlistFilename = filename;

                // set status
                setStatus(PlaylistStatus.SAVING);

                // saves playlist in a file
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader == null) {
                        // no loader to save with
                        return;
                }

                try {
                        // SAVED and the saved broadcast happen only if write returns without
                        // throwing.
                        loader.save(this, filename);

                        // set status
                        this.setStatus(PlaylistStatus.SAVED);

                        // broadcast that playlist saved
                        this.broadcastPlaylistSaved(playlistFilename);
                } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                        this.setStatus(PlaylistStatus.ERROR_SAVING);
                        this.broadcastError(playlistFilename, null);
                }
        }

        /**
         * Sets the current status.
         * 
         * @param status Status to set
         */
        private void setStatus(PlaylistStatus status) {
                // The field is set before persisting because broadcastError reads this.status for
                // its extra.
                this.status = status;
                // The status is persisted so static readers such as readStatus see it without a
                // service instance.
                this.writeStatus(Audioplayer_1596259738_4098078465_PlaylistManager.PREF_STATUS, status);
        }

        /**
         * Broadcasts a message indicating that the playlist was saved successfully.
         * 
         * @param filename Filename of the saved playlist
         */
        private void broadcastPlaylistSaved(String filename) {
                // inform receivers
                Intent intent = new Intent();
                intent.setAction(Audioplayer_1596259738_4098078465_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME, filename);

                this.broadcastManager.sendBroadcast(intent);
        }

        /**
         * Writes a status to the preferences.
         * 
         * @param key Key to write
         * @param status Status to write
         */
        private void writeStatus(String key, PlaylistStatus status) {
                // Same preferences name as readStatus; the key is always PREF_STATUS in this
                // class.
                SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
                if (prefs != null) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        if (prefsEditor != null) {
                                prefsEditor.putString(key, status.name());
                                // commit writes synchronously, so a readStatus right after
                                // setStatus sees the new value.
                                prefsEditor.commit();
                        }
                }
        }

        /**
         * Broadcasts an error message.
         * 
         * @param filename Name of the playlist file involved
         * @param playlistId Id of the playlist involved
         */
        private void broadcastError(String filename, String playlistId) {
                // inform receivers
                Intent intent = new Intent();
                // Every error broadcast carries the current status name; the filename and the
                // playlist id are added only when non-null.
                intent.setAction(BROADCAST_ERROR);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // indicate the current status
                intent.putExtra(EXTRA_STATUS, this.status.name());

                if (filename != null) {
                        intent.putExtra(EXTRA_FILENAME, filename);
                }

                if (playlistId != null) {
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                }

                this.broadcastManager.sendBroadcast(intent);
        }

        /**
         * Returns the current playlist.
         * 
         * @return Current playlist if any, null if not
         */
        static Playlist getCurrentPlaylist() {
                return currentPlaylist;
        }

        /**
         * Reads whether the playlist manager is expanding.
         * 
         * @param contextWrapper Context for getting preferences
         * @return true if it is expanding, false if not
         */
        static boolean isExpanding(ContextWrapper contextWrapper) {
                // These checks read the persisted status rather than the field, so they work from
                // any component.
                return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
        }

        /**
         * Reads whether the playlist manager is loading or expanding.
         * 
         * @param contextWrapper Context for getting preferences
         * @return true if it is loading or if it is expanding, false if not
         */
        static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
                PlaylistStatus status = readStatus(contextWrapper);
                if (status == PlaylistStatus.LOADING ||
                                status == PlaylistStatus.EXPANDING) {
                        return true;
                }

                return false;
        }

        /**
         * Reads whether the playlist manager is saving or expanding.
         * 
         * @param contextWrapper Context for getting preferences
         * @return true if it is saving or if it is expanding, false if not
         */
        static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
                PlaylistStatus status = readStatus(contextWrapper);
                if (status == PlaylistStatus.SAVING ||
                                status == PlaylistStatus.EXPANDING) {
                        return true;
                }

                return false;
        }

        @Override
        public void onCreate() {
                super.onCreate();
                // onCreate runs before onStartCommand and onHandleIntent, so the broadcaster
                // exists before any broadcast is sent.
                this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        }

        @Override
        public void onDestroy() {
                // cancel any pending loading operation
                if (this.status != PlaylistStatus.SAVING &&
                                this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                        // A loader is not cancelled while the status is SAVING, so a write in
                        // progress is left to finish.
                        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // cancel any pending expanding operation
                if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
                        this.expander.cancel();
                }

                super.onDestroy();
        }

        /**
         * Handles an intent to load, expand or save a playlist.
         * 
         * @param intent Intent with the action and its arguments
         */
        @Override
        protected void onHandleIntent(Intent intent) {
                // A null intent is ignored and the status is left unchanged.
                if (intent == null) {
                        return;
                }

                final String action = intent.getAction();
                if ((Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() + Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_LOAD).equals(action)) {
                        
                        // LOADING is written before the filename check, so even a rejected request
                        // passes through LOADING.
                        setStatus(PlaylistStatus.LOADING);
                        
                        // load a playlist file
                        final String filename = intent.getStringExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME);
                        // A missing extra defaults to TWENTY_FOUR_HOURS, which is 86,400,000 ms;
                        // createLoadIntent always sends 0, which disables the age check.
                        final long maxAgeMillisecs = intent.getLongExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                                        TWENTY_FOUR_HOURS);
                        if (filename == null || "".equals(filename)) {
                                setStatus(PlaylistStatus.ERROR_LOADING);
                                this.broadcastError(filename, null);
                                return;
                        }

                        Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
                        
                        // Cancellation is checked after loading, so a cancel that arrives during
                        // the read discards even a successful result. The cancelled flag is only
                        // ever set to true here, so after one cancel every later load or expand on
                        // this instance reports a cancel.
                        if (this.cancelled || (this.loader != null && this.loader.isCancelled()) ||
                                        (this.expander != null && this.expander.isCancelled())) {
                        	setStatus(PlaylistStatus.CANCELLED_LOADING);
                        	this.broadcastError(filename, null);
                        	return;
                        }
                        
                        if (playlist != null) {

                        	// inform receivers
                        	if ( playlist != null ) {
				// currentPlaylist is replaced before the broadcast is sent, so receivers calling
				// getCurrentPlaylist see the new playlist.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1596259738_4098078465_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                			// set the loaded playlist as the current playlist
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);

				broadcastIntent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
				
                        	}
                                
                                return;
                        }

                        // inform receivers
                        Intent broadcastIntent = new Intent();
			// Reached after STALE, NOT_FOUND or ERROR_LOADING, or after a cancelled or failed open
			// whose status is still LOADING.
			broadcastIntent.setAction(Audioplayer_1596259738_4098078465_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// communicate the status to the receiver (e.g. 'stale')
			broadcastIntent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_STATUS, this.status.name());
			broadcastIntent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME, filename);
			this.broadcastManager.sendBroadcast(broadcastIntent);

                } else if ( (Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() + Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_EXPAND).equals(action) ) {
                        setStatus(PlaylistStatus.EXPANDING);

			// expand resources; note that there is no check on the age of the
			// current playlist
			final Playlist basePlaylist = currentPlaylist;
			// Expanding needs a playlist already set by a load or by setCurrentPlaylist; the local
			// copy keeps this run on one base even if the static field changes.
			if (basePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, null);
				return;
			}

			String playlistId = basePlaylist.id;
			
			// All four ids must name string-array resources; a missing extra yields 0, which is
			// not a valid resource id.
			int filesResId = intent.getIntExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                                        0);
			int trackTypesResId = intent.getIntExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

			String filename = intent.getStringExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME);

			boolean saveAfterExpanding = false;
			// Only an empty filename rules out saving; a null filename still reads the flag and
			// then makes savePlaylist fail with ERROR_SAVING.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}

			Playlist playlist = null;

                        if (this.cancelled) {
                        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        	this.broadcastError(null, basePlaylist.id);
                        	return;
                        } else if (basePlaylist != null) {
                                Resources res = this.getResources();
                                if (res != null) {
                                        this.expander = new Playlist.PlaylistExpander(basePlaylist.id,
                                                        basePlaylist.title);
                                        if (this.expander != null) {
                                                String[] filenameArray = res.getStringArray(filesResId);
                                                String[] titleArray = res.getStringArray(titlesResId);
                                                String[] descriptionArray = res.getStringArray(descriptionsResId);
                                                String[] trackTypeArray = res.getStringArray(trackTypesResId);

                                                // copy all fields into the expander
                                                this.expander.title = basePlaylist.title;
                                                this.expander.author = basePlaylist.author;
                                                this.expander.description = basePlaylist.description;
                                                this.expander.metadataCacheEnabled = basePlaylist.metadataCacheEnabled;

                                                playlist = this.expander.expand(filenameArray, titleArray, descriptionArray, trackTypeArray).build();
                                        }
                                }
                        }

                        // An expander cancel wins over a built playlist, as it does for loading.
                        if (this.expander != null && this.expander.isCancelled()) {

                        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        	this.broadcastError(null, playlistId);
                        	return;

                        } else if (playlist != null) {
                        	
                        	setStatus(PlaylistStatus.EXPANDED);
                        	// AudioService is given the expanded playlist.
                        	AudioService.onPlaylistExpanded(playlist);
                        	
                        	// inform receivers
                        	if ( playlist != null ) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1596259738_4098078465_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // set the resulting playlist as the current one
                                currentPlaylist = playlist;

                                // The expanded broadcast carries only the playlist id, with no
                                // filename.
                                broadcastIntent.putExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                        	}

                                // save it if asked
                                if (saveAfterExpanding) {
                                        // save in the background
                                        savePlaylist(playlist, filename);
                                }

                        } else {
                                // Reached whenever no playlist was built and the expander is not
                                // cancelled.
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                this.broadcastError(null, playlistId);
                        }

                } else if ((Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() + Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_SAVE).equals(action)) {

                        // savePlaylist sets SAVING again; with no current playlist it ends in
                        // ERROR_SAVING.
                        this.setStatus(PlaylistStatus.SAVING);

                        // save it in the background
                        savePlaylist(currentPlaylist, intent.getStringExtra(Audioplayer_1596259738_4098078465_PlaylistManager.EXTRA_FILENAME));

                } else if ((Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() + Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_CANCEL).equals(action)) {
                        // cancelling is handled in onStartCommand
                }
        }

        /*
         * Cancel requests are handled here instead of in onHandleIntent.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

                // onStartCommand runs on the main thread while onHandleIntent runs on the worker,
                // so a cancel here reaches an action already running instead of waiting behind it
                // in the queue.
                if (intent != null && (Audioplayer_1596259738_4098078465_PlaylistManager.getActionPrefix() + Audioplayer_1596259738_4098078465_PlaylistManager.ACTION_CANCEL).equals(intent.getAction())) {
                        //do it here because this can interrupt other actions
                        this.cancelled = true;

                        if (this.loader != null) {
                                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                        }

                        if (this.expander != null) {
                                this.expander.cancel();
                        }

                        // stopSelf() with no start id stops the service even while intents are
                        // still queued.
                        this.stopSelf();
                }

                // super is still called, so the cancel intent also reaches onHandleIntent, where
                // its branch does nothing.
                return super.onStartCommand(intent, flags, startId);
        }
}
