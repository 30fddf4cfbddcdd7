/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while onStartCommand handles CANCEL at once on the main thread. Each step records a
 * PlaylistStatus in the status field and in shared preferences, so the static helpers can read
 * progress without a service instance. Results go out as local broadcasts whose actions start with
 * getActionPrefix. A loaded or expanded playlist becomes the static currentPlaylist and is passed
 * to AudioService, and failures or cancellation end in an error status plus an ERROR broadcast
 * carrying it.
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

public class Audioplayer_Core_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances and the static accessors; replaced only by a successful LOAD or
   * EXPAND, or by setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Created in onCreate; every broadcast goes through it, so results stay inside this app's
   * process.
   */
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Set only by a CANCEL intent and never cleared on this instance. This field and the ones below
   * are volatile because onStartCommand and onDestroy touch them on the main thread while
   * onHandleIntent runs on the worker thread.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  /**
   * Mirrors the last value passed to setStatus and is what the error and not-loaded broadcasts
   * report.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_Core_PlaylistManager()
  {
    super("Audioplayer_1596259738_002bd31af1_PlaylistManager");
  }
  
  /**
   * Builds an intent that matches the LOAD branch of onHandleIntent; its max age of 0 turns off
   * the age check in loadPlaylist.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_002bd31af1.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_Core_PlaylistManager.class);
    localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns the loaded playlist or null. Null comes with status NOT_FOUND, ERROR_LOADING or STALE,
   * except when the loader reports cancelled or failed, where the caller's LOADING is left as it
   * is. The new loader is stored in the field first so a CANCEL arriving mid-load can mark it.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localPlaylistLoader = this.playlistLoader;
    Playlist localPlaylist = null;
    if (localPlaylistLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long l = System.currentTimeMillis();
        this.playlistLoader.load(this, paramString);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
        {
          // Age is the start time minus savedAt. Example with the 24 hour default: a playlist
          // saved 30 hours earlier has an age of 108000000 ms, which is over 86400000, so it is
          // reported STALE and null is returned.
          long l3 = l - this.playlistLoader.savedAt;
          // a positive maximum age rejects playlists that are too old or stamped in the future
          if ((paramLong > 0L) && ((l3 < 0L) || (l3 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.playlistLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks; every other path through the try block returns.
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Defaults to UNKNOWN when no STATUS key exists; a stored name that is not a PlaylistStatus
   * constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_002bd31af1.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      boolean bool = localSharedPreferences.contains("STATUS");
      if (bool)
      {
        localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", localPlaylistStatus.name()));
        return localPlaylistStatus;
      }
    }
    return localPlaylistStatus;
  }
  
  /**
   * Saves only when there is a playlist and a non-empty file name; on success the status goes
   * SAVING then SAVED, followed by a PLAYLIST_SAVED broadcast. A null playlist, a null or empty
   * name, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast that carries
   * the name if there is one.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistLoader == null) {
        return;
      }
      try
      {
        this.playlistLoader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSavedBroadcast(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(paramString, null);
  }
  
  /**
   * Uses commit, so the value is written before setStatus returns; setStatus passes the same key
   * that readStatus looks up.
   */
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_002bd31af1.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Reports whichever status was set last, so callers set the error status first; null file name
   * or playlist id extras are left out.
   */
  private void sendErrorBroadcast(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void sendPlaylistSavedBroadcast(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  public static String getActionPrefix()
  {
    return "com.zenrifen.mejordemusicafunk.Audioplayer_1596259738_002bd31af1.PlaylistManager.";
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These checks read the persisted status rather than the field, so they work from any
   * ContextWrapper without a service instance.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * A running or pending loader is marked cancelled unless the status is SAVING, so a save under
   * way is not flagged; a running or pending expander is cancelled in every case.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isRunning()) || (this.playlistLoader.isPending()))) {
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ((getActionPrefix() + "action.LOAD").equals(str1))
      {
        // Set first so isLoadingOrExpanding reports true for the whole load, including the
        // empty-name error path.
        setStatus(PlaylistStatus.LOADING);
        String str15 = paramIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        // The 86400000 ms (24 hours) default applies only when the extra is absent;
        // createLoadIntent always supplies 0.
        long l = paramIntent.getLongExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str15 != null) && (!"".equals(str15)))
        {
          Playlist localPlaylist = loadPlaylist(str15, l);
          // A cancel seen through the service flag, the loader or the expander turns any result,
          // even a loaded playlist, into CANCELLED_LOADING.
          if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled())) && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled())))
          {
            if (localPlaylist != null)
            {
              Intent localIntent5 = new Intent();
              localIntent5.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
              localIntent5.addCategory("android.intent.category.DEFAULT");
              // Stored before AudioService.onPlaylistLoaded runs, so getCurrentPlaylist already
              // returns the new playlist during that call.
              currentPlaylist = localPlaylist;
              AudioService.onPlaylistLoaded(localPlaylist);
              localIntent5.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", str15);
              localIntent5.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
              this.broadcastManager.sendBroadcast(localIntent5);
              return;
            }
            Intent localIntent6 = new Intent();
            localIntent6.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            localIntent6.addCategory("android.intent.category.DEFAULT");
            // The status gives the reason: NOT_FOUND, STALE, ERROR_LOADING, or still LOADING when
            // the loader failed without throwing.
            localIntent6.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.STATUS", this.status.name());
            localIntent6.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME", str15);
            this.broadcastManager.sendBroadcast(localIntent6);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(str15, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(str15, null);
      }
      else if ((getActionPrefix() + "action.EXPAND").equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // With no current playlist, expansion ends as ERROR_EXPANDING, and the broadcast has
        // neither a file name nor a playlist id.
        Playlist localCurrentPlaylist = currentPlaylist;
        if (localCurrentPlaylist != null)
        {
          String str5 = localCurrentPlaylist.id;
          boolean n = false;
          // All four ids default to 0 when absent, and Resources.getStringArray throws
          // Resources.NotFoundException for an id that does not exist, so the caller must supply
          // every one.
          int i = paramIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str9 = paramIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
          // Saving after expansion needs the flag; a missing file name passes this test, and
          // savePlaylist then rejects the null name with ERROR_SAVING.
          if ((!"".equals(str9)) && (paramIntent.getBooleanExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            n = true;
          }
          Playlist localPlaylist;
          // A CANCEL that arrived before this point skips expansion entirely.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, localCurrentPlaylist.id);
            return;
          }
          else if (localCurrentPlaylist != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.playlistExpander = new Playlist.PlaylistExpander(localCurrentPlaylist.id, localCurrentPlaylist.title);
              if (this.playlistExpander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander = this.playlistExpander;
                // The expanded playlist keeps the current playlist's id, title, cache settings and
                // metadata policy; only tracks are added.
                localPlaylistExpander.metadataCacheEnabled = localCurrentPlaylist.metadataCacheEnabled;
                localPlaylistExpander.playlistCacheEnabled = localCurrentPlaylist.playlistCacheEnabled;
                localPlaylistExpander.inBuiltMetadataPolicy = localCurrentPlaylist.inBuiltMetadataPolicy;
                localPlaylistExpander.cached = localCurrentPlaylist.cached;
                localPlaylist = localPlaylistExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist = null;
              }
            }
            else
            {
              localPlaylist = null;
            }
          }
          else
          {
            localPlaylist = null;
          }
          // Checked after expand returns, so a CANCEL that lands during expansion discards even a
          // built playlist.
          if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, str5);
            return;
          }
          if (localPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Receives the expanded playlist; currentPlaylist is replaced just
            // below.
            AudioService.onPlaylistExpanded(localPlaylist);
            Intent localIntent4 = new Intent();
            localIntent4.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            localIntent4.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = localPlaylist;
            localIntent4.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
            this.broadcastManager.sendBroadcast(localIntent4);
            // Saving changes the final status from EXPANDED to SAVED or ERROR_SAVING.
            if (n) {
              savePlaylist(localPlaylist, str9);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, str5);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
        }
      }
      else if ((getActionPrefix() + "action.SAVE").equals(str1))
      {
        // Saves whatever currentPlaylist holds at this moment, which stays null until a LOAD or
        // EXPAND succeeds or setCurrentPlaylist is called.
        setStatus(PlaylistStatus.SAVING);
        Playlist localPlaylist = currentPlaylist;
        String str2 = paramIntent.getStringExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.FILENAME");
        savePlaylist(localPlaylist, str2);
      }
      else
      {
        // cancelling is handled in onStartCommand
        String str3 = getActionPrefix();
        if ((str3 + "action.CANCEL").equals(str1)) {}
      }
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
   * is still busy; the intent is still passed to super and later reaches onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      String str2 = getActionPrefix() + "action.CANCEL";
      if (str2.equals(str1))
      {
        this.cancelled = true;
        if (this.playlistLoader != null) {
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null) {
          this.playlistExpander.cancel();
        }
        // Asks the service to stop; onDestroy then checks the loader and expander again.
        stopSelf();
      }
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
