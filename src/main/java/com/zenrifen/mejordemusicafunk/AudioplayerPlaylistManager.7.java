/*
 * Background intent service that loads, expands and saves the shared current playlist one request
 * at a time and reports each result through local broadcasts. onHandleIntent acts on three
 * actions. LOAD reads a playlist file through a loader and publishes it. EXPAND rebuilds the
 * current playlist from four string-array resources through an expander and may then save it. SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus both in a field and in
 * shared preferences, and the static isLoading, isExpanding and isSaving helpers read the
 * preferences copy. CANCEL is caught in onStartCommand on the main thread, which flags the
 * service, loader and expander that the worker thread checks after loading or expanding.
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

public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * Shared across the process through the static getter and setter. A successful LOAD or EXPAND
   * replaces it, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy on the main thread read or change these while
   * onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by CANCEL and never cleared, so every later LOAD or EXPAND handled by this instance
   * takes its cancelled path.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  public AudioplayerPlaylistManager()
  {
    // The name is given to the IntentService worker thread.
    super("Audioplayer_1596259739_f77090bed3_PlaylistManager");
  }

  /**
   * Builds a LOAD request for one file. The max age of 0 makes loadPlaylist accept the stored
   * playlist whatever its age, whereas an intent without this extra falls back to one day
   * (86400000 ms).
   */
  static Intent createLoadIntent(Context context, String listFilename)
  {
    Intent requester = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f77090bed3.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);

    requester.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", listFilename);

    requester.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return requester;
  }

  /**
   * Stores the enum name under key in the private preferences file. commit writes synchronously
   * before returning.
   */
  private void writeStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f77090bed3.PlaylistManager", 0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * Keeps the in-memory status, which goes into broadcast extras, in step with the persisted copy
   * that readStatus returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }

  /**
   * Returns UNKNOWN when nothing is stored. A stored string that is not a constant name would make
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f77090bed3.PlaylistManager", 0);

    if ((prefs != null) && (prefs.contains("STATUS")))
    {
      String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

      retVal = PlaylistStatus.valueOf(value);
    }

    return retVal;
  }

  /**
   * The trailing dot lets callers append a suffix, so getPrefix() + "action.LOAD" matches the
   * action set by createLoadIntent.
   */
  public static String getPrefix()
  {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259739_f77090bed3.PlaylistManager.";
  }

  /**
   * Carries the current status name, and adds the filename or playlist id only when it is
   * non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(getPrefix() + "broadcast.ERROR");
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null) {
      broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);
    }

    if (playlistId != null) {
      broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Reads the header first to get the stored timestamp. It reads the full playlist only if the
   * header read neither failed nor was cancelled and the age check passes. Otherwise it returns
   * null with status STALE, NOT_FOUND or ERROR_LOADING. A header read that fails or is cancelled
   * without throwing leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;

    // Kept in a field so onStartCommand and onDestroy can mark it cancelled mid-read.
    this.loader = new Playlist.PlaylistLoader();

    if (this.loader != null) {
      try {
        long currentTimeMillis = System.currentTimeMillis();

        this.loader.readHeader(this, filename);

        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // The time is taken before the header read. Example: with maxAgeMillis 86400000, a
          // timestamp 90000000 ms old gives STALE. A timestamp in the future gives a negative age,
          // which is also STALE unless maxAgeMillis is 0 or less.
          long age = currentTimeMillis - this.loader.timestamp;

          // A non-positive max age accepts the stored playlist whatever its age
          if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
          {
            playlist = this.loader.readPlaylist(this);

            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException from write leaves saved false.
   * That ends in ERROR_SAVING and an error broadcast carrying only the filename. On success the
   * status becomes SAVED and a PLAYLIST_SAVED broadcast follows.
   */
  private void savePlaylist(Playlist playlistToSave, String filename)
  {
    boolean saved = false;

    if ((playlistToSave != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);

      this.loader = new Playlist.PlaylistLoader(playlistToSave);

      if (this.loader == null) {
        return;
      }
      try {
        this.loader.write(this, filename);
        saved = true;
        setStatus(PlaylistStatus.SAVED);

        sendSavedBroadcast(filename);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
    }
  }

  /**
   * EXPANDING counts as loading here as well.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);

    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);

    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Reports true for EXPANDING as well as for SAVING.
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist)
  {
    AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * The broadcast manager obtained here is used by every broadcast the worker sends.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * A loader that is reading or writing is marked CANCELLED unless the status is SAVING, in which
   * case it is left to finish. An expander that has started or is running is cancelled.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isReading()) || (this.loader.isWriting())))
    {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((this.expander != null) && ((this.expander.isStarted()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time, in arrival order.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();

      if ((getPrefix() + "action.LOAD").equals(action))
      {
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

        // When the extra is absent, a default of one day applies.
        long maxAge = intent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        // A null or empty filename fails at once, and the error broadcast then carries the
        // filename only if it is non-null.
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(filename, null);
          return;
        }

        Playlist playlist = loadPlaylist(filename, maxAge);

        // Any of the three cancellation flags suppresses the result broadcast.
        if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
        {
          // On success the playlist becomes current, AudioService is notified, and the broadcast
          // carries the filename and id. On failure the broadcast carries the status name, which
          // is STALE, NOT_FOUND, ERROR_LOADING or LOADING, along with the filename.
          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcast.addCategory("android.intent.category.DEFAULT");

            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);

            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

            this.broadcastManager.sendBroadcast(broadcast);
          }
          else {
            Intent broadcast = new Intent();
            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory("android.intent.category.DEFAULT");
            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());

            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

            this.broadcastManager.sendBroadcast(broadcast);
          }

        }
        else
        {
          // The playlist that was read, if any, is discarded and currentPlaylist stays unchanged.
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(filename, null);
        }
      } else if ((getPrefix() + "action.EXPAND").equals(action))
      {
        // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist. Without one
        // it ends at ERROR_EXPANDING with an error broadcast that has no extras beyond the status.
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlistToExpand = currentPlaylist;

        String playlistId = null;
        int filesResId = 0;
        int titlesResId = 0;
        int descriptionsResId = 0;
        int trackTypesResId = 0;
        String filename = null;
        boolean saveAfterExpanding = false;
        Playlist playlist = null;

        if (playlistToExpand != null)
        {
          playlistId = playlistToExpand.id;

          filesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);

          titlesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);

          descriptionsResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

          trackTypesResId = intent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

          // An empty filename disables saving. A null filename still lets the extra decide, and
          // savePlaylist then rejects it with ERROR_SAVING.
          if ("".equals(filename)) {
            saveAfterExpanding = false;
          } else {
            saveAfterExpanding = intent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }

          if (this.cancelled) {
            playlist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            Resources resources = getResources();

            if (resources != null) {
              // Kept in a field so CANCEL can reach it. It copies the current playlist's metadata,
              // adds the four parallel resource arrays as tracks and builds a new playlist.
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);

              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);

                String[] titles = resources.getStringArray(titlesResId);

                String[] descriptions = resources.getStringArray(descriptionsResId);

                String[] trackTypes = resources.getStringArray(trackTypesResId);

                this.expander.description = playlistToExpand.description;

                this.expander.artist = playlistToExpand.artist;

                this.expander.genre = playlistToExpand.genre;

                this.expander.coverImage = playlistToExpand.coverImage;

                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
          return;
        }

        // A cancel that reaches the expander while it is adding tracks discards the built
        // playlist.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
          return;
        }

        if (playlist != null) {
          // EXPANDED is set before the broadcast. A following save then moves the status on to
          // SAVED or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);

          // Receives the expanded playlist, which is also published just below.
          AudioService.onPlaylistExpanded(playlist);

          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory("android.intent.category.DEFAULT");

            currentPlaylist = playlist;

            broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

            this.broadcastManager.sendBroadcast(broadcast);
          }

          // savePlaylist sends its own saved or error broadcast.
          if (saveAfterExpanding)
            savePlaylist(playlist, filename);
        }
        else
        {
          // This is reached when no playlist was built, for example when getResources returned
          // null.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
      } else if ((getPrefix() + "action.SAVE").equals(action))
      {
        // Saves whatever is current at this moment. A null current playlist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        Playlist playlistToSave = currentPlaylist;

        String filename = intent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");

        savePlaylist(playlistToSave, filename);
      } else if ((getPrefix() + "action.CANCEL").equals(action))
      {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  private void sendSavedBroadcast(String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", filename);

    this.broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for the worker, so a
   * CANCEL reaches a request that is still running. It sets all three cancel flags and stops the
   * service. The intent is still passed to super, which queues it for onHandleIntent, where CANCEL
   * does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      if ((getPrefix() + "action.CANCEL").equals(action)) {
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

    return super.onStartCommand(intent, flags, startId);
  }
}
