/*
 * main runs PlayerLauncher as a JUnit test, so Robolectric sets up the Android environment, then
 * prints any failure traces and exits with 0 on success or 1 otherwise. run launches the activity,
 * and after the first load and after each command, runFor lets the app work for three seconds of
 * wall-clock time before show prints the visible texts and writes a numbered PNG. For an "info"
 * command, readTags first fetches the track file and registers its tags with the metadata shadow,
 * so the long click that follows finds them.
 */
package com.zenrifen.mejordemusicafunk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The start command: launches AudioplayerActivity under Robolectric as the Android launcher would,
 * prints the texts on the screen and writes a screenshot. Then it takes commands from standard
 * input, "play N" and "info N" (a click and a long click on track N, from 1) and "quit", and shows
 * the screen after each. Robolectric's media player plays any file, and its metadata reader gives
 * the ID3v1 tags at the end of a track's file: they stand in for the device's media framework.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerLauncher
{
    public static void main(String[] args)
    {
        // Running through JUnitCore rather than calling run directly gives the Robolectric runner
        // the chance to build the Android environment.
        Result result = JUnitCore.runClasses(PlayerLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private AndroidHost host;
    private AudioplayerActivity activity;
    /**
     * Counter for screenshot file names, so each show writes a new file.
     */
    private int screenshots;

    @Test
    public void run() throws IOException
    {
        host = new AndroidHost();
        Application application = RuntimeEnvironment.getApplication();
        // With no tracks.base property, the app's stored or default base address is used.
        String base = System.getProperty("tracks.base");
        if (base != null)
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString(TrackDataLoader.PREF_BASE_ADDRESS, base).commit();
        // Any source the player opens is reported as a 180000 ms track, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));

        Intent launcherIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        activity = Robolectric.buildActivity(AudioplayerActivity.class, launcherIntent).setup().get();
        RecyclerView tracks = activity.findViewById(R.id.tracks);
        runFor(3000);
        show();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at the end of input or on a "quit" line.
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); )
        {
            String[] words = line.trim().split("\\s+");
            // Accepts only a command word plus a track number from 1 to the row count; with four
            // rows, "play 0", "play 5" and "play x" print the usage line.
            if (words.length != 2 || !words[1].matches("\\d+") || Integer.parseInt(words[1]) < 1
                    || Integer.parseInt(words[1]) > tracks.getChildCount())
            {
                System.out.println("commands: play N, info N, quit");
                continue;
            }
            // Converts the 1-based command number to a row index, so "info 2" uses row 1.
            int index = Integer.parseInt(words[1]) - 1;
            if (words[0].equals("play"))
            {
                tracks.getChildAt(index).performClick();
            }
            else if (words[0].equals("info"))
            {
                // Resetting toasts means show prints only a toast raised by this command.
                ShadowToast.reset();
                // Tags are registered under the URI TrackDataLoader gives for the track at the
                // same index of the current playlist, before the long click reads metadata.
                readTags(TrackDataLoader.getUri(activity, PlaylistManager.getCurrentPlaylist().tracks.get(index)));
                tracks.getChildAt(index).performLongClick();
            }
            runFor(3000);
            show();
        }
    }

    private void runFor(long millis)
    {
        // The deadline is wall-clock time, so the app's background work gets real time to finish.
        long end = System.currentTimeMillis() + millis;
        host.runUntil(() -> System.currentTimeMillis() >= end);
    }

    // The ID3v1 tag in the last 128 bytes of the file, if it has one; a file that can't be read
    // makes setDataSource fail, as on a device
    private static void readTags(String uri)
    {
        DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
        try (InputStream in = new URL(uri).openStream())
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            byte[] file = bytes.toByteArray();
            // ID3v1 layout: "TAG" at the start of the last 128 bytes, then title (30 bytes),
            // artist (30) at offset 33, album (30) at 63 and year (4) at 93. For a 1000-byte file
            // the tag starts at 872, so the artist is read from bytes 905 to 934.
            int tag = file.length - 128;
            // A file shorter than 128 bytes, or one without the marker, registers no metadata, so
            // the dialog shows empty tag fields.
            if (tag < 0 || !new String(file, tag, 3, StandardCharsets.ISO_8859_1).equals("TAG"))
                return;
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, field(file, tag + 33, 30));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, field(file, tag + 63, 30));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, field(file, tag + 93, 4));
        }
        catch (IOException e)
        {
            ShadowMediaMetadataRetriever.addException(source, new IllegalArgumentException(e));
        }
    }

    private static String field(byte[] file, int offset, int length)
    {
        // Tag fields are padded with NULs or spaces; both are stripped, so an unused field becomes
        // an empty string.
        return new String(file, offset, length, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
    }

    private void show() throws IOException
    {
        System.out.println("---- screen ----");
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed is still the latest one, so it is printed only while it
        // is showing.
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("---- dialog ----");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("---- toast ----\n" + ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        // The screenshot has the decor view's laid-out size, and the view is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Pre-increment numbers the files from 1 (screen-1.png is the first screen); the target
        // directory must already exist.
        String file = "target/screen-" + (++screenshots) + ".png";
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: " + file + " ----");
    }

    private static void printTexts(View view)
    {
        // Walks the view tree depth first and prints each visible, non-empty TextView in layout
        // order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
