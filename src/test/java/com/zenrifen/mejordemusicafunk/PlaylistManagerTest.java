/*
 * Drives the PlaylistManager service with intents started on the application and records every
 * local broadcast of its loaded, not-loaded, expanded and error actions. send clears the record,
 * starts the service, lets the host run until something is broadcast, and returns the first
 * broadcast. expandAndSave sets a current playlist, expands it from the resource arrays into FILE
 * and waits for the save, which the load tests then read back. Outcomes are checked through the
 * broadcast action, its EXTRA_STATUS string and the status stored by PlaylistManager.readStatus.
 */
package com.zenrifen.mejordemusicafunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * File name in app storage that expand saves to and load reads from.
     */
    private static final String FILE = "saved-playlist";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private AndroidHost host;

    @Before
    public void listen()
    {
        host = new AndroidHost();
        // CATEGORY_DEFAULT is added so that intents carrying that category still match the filter.
        IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(PlaylistManager.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add(intent);
            }
        }, filter);
    }

    // Runs the service until it broadcasts, and returns the broadcast
    private Intent send(Intent intent)
    {
        // Clearing first means the returned intent is this request's first broadcast, not one left
        // over from earlier.
        broadcasts.clear();
        application.startService(intent);
        host.runUntil(() -> !broadcasts.isEmpty());
        return broadcasts.get(0);
    }

    private Intent expandIntent(boolean saveAfter)
    {
        // An expand request naming the four array resources that make the tracks, the file to save
        // to, and whether to save after expanding.
        Intent intent = new Intent(PlaylistManager.ACTION_EXPAND, null, application, PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, FILE);
        intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, saveAfter);
        return intent;
    }

    private static String status(Intent broadcast)
    {
        return broadcast.getStringExtra(PlaylistManager.EXTRA_STATUS);
    }

    private void expandAndSave()
    {
        PlaylistManager.setCurrentPlaylist(new Playlist("funk", "Funk"));
        // The expand broadcast can arrive before saving ends, so the helper then waits for the
        // SAVED status.
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, send(expandIntent(true)).getAction());
        host.runUntil(() -> PlaylistManager.readStatus(application) == PlaylistStatus.SAVED);
    }

    @Test
    public void expandMakesTheTracksFromTheArraysAndSavesThem()
    {
        expandAndSave();
        Playlist expanded = PlaylistManager.getCurrentPlaylist();
        // Four tracks are built from the arrays; index 1 takes the second entry of each array.
        assertEquals(4, expanded.tracks.size());
        AudioItem second = expanded.tracks.get(1);
        assertEquals("Batidão", second.title);
        assertEquals("Funk de baile", second.description);
        assertEquals("funk-2.wav", second.location);
        assertEquals("audio/wav", second.trackType);
        // Once saved, the manager no longer reports a save in progress, and the file exists.
        assertFalse(PlaylistManager.isSaving(application));
        assertTrue(application.getFileStreamPath(FILE).exists());
    }

    @Test
    public void freshPlaylistLoadsBack()
    {
        expandAndSave();
        // Clearing the current playlist means any playlist found afterwards came from the file.
        PlaylistManager.setCurrentPlaylist(null);
        Intent loaded = send(PlaylistManager.createLoadIntent(application, FILE));
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_LOADED, loaded.getAction());
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(application));
        Playlist playlist = PlaylistManager.getCurrentPlaylist();
        assertEquals("Funk", playlist.title);
        assertEquals("Montagem", playlist.tracks.get(3).title);
    }

    @Test
    public void stalePlaylistIsNotLoaded() throws InterruptedException
    {
        expandAndSave();
        // Sleeping 5 ms makes the saved file older than the 1 ms maximum age set below, so the
        // load reports STALE.
        Thread.sleep(5);
        Intent load = PlaylistManager.createLoadIntent(application, FILE);
        load.putExtra("com.zenrifen.mejordemusicafunk.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L);
        Intent notLoaded = send(load);
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, notLoaded.getAction());
        assertEquals("STALE", status(notLoaded));
    }

    @Test
    public void missingPlaylistIsNotFound()
    {
        // Loading a file that was never written gives NOT_FOUND and leaves no load in progress.
        Intent notLoaded = send(PlaylistManager.createLoadIntent(application, "no-such-playlist"));
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, notLoaded.getAction());
        assertEquals("NOT_FOUND", status(notLoaded));
        assertFalse(PlaylistManager.isLoading(application));
    }

    @Test
    public void saveWithoutAPlaylistIsAnError()
    {
        // A save request carrying only a file name, which the manager answers with an ERROR_SAVING
        // broadcast.
        Intent save = new Intent(PlaylistManager.ACTION_SAVE, null, application, PlaylistManager.class);
        save.putExtra(PlaylistManager.EXTRA_FILENAME, FILE);
        Intent error = send(save);
        assertEquals(PlaylistManager.BROADCAST_ERROR, error.getAction());
        assertEquals("ERROR_SAVING", status(error));
    }

    @Test
    public void expandWithoutACurrentPlaylistIsAnError()
    {
        // This test sets no current playlist before expanding and expects an ERROR_EXPANDING
        // broadcast.
        Intent error = send(expandIntent(false));
        assertEquals(PlaylistManager.BROADCAST_ERROR, error.getAction());
        assertEquals("ERROR_EXPANDING", status(error));
    }

    @Test
    public void cancelStopsTheServiceAndCancelsItsWork()
    {
        PlaylistManager manager = host.service(PlaylistManager.class);
        // The cancel is delivered straight to onStartCommand with start id 1, and the service must
        // stop itself.
        manager.onStartCommand(new Intent(PlaylistManager.ACTION_CANCEL, null, application, PlaylistManager.class), 0, 1);
        assertTrue(shadowOf(manager).isStoppedBySelf());
        PlaylistManager.setCurrentPlaylist(new Playlist("funk", "Funk"));
        broadcasts.clear();
        // Work handed to the same instance after the cancel is refused: exactly one broadcast with
        // CANCELLED_EXPANDING, and that status is also stored.
        manager.onHandleIntent(expandIntent(false));
        host.runUntil(() -> !broadcasts.isEmpty());
        assertEquals("CANCELLED_EXPANDING", status(broadcasts.get(0)));
        assertEquals(1, broadcasts.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(application));

        broadcasts.clear();
        // A load on the cancelled instance is refused in the same way, reporting
        // CANCELLED_LOADING.
        manager.onHandleIntent(PlaylistManager.createLoadIntent(application, FILE));
        host.runUntil(() -> !broadcasts.isEmpty());
        assertEquals("CANCELLED_LOADING", status(broadcasts.get(0)));

    }
}
