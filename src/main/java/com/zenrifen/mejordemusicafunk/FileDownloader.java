package com.zenrifen.mejordemusicafunk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the file at FROM_URI to TO_PATH over HTTP, one request at a time on its worker
 * thread, and broadcasts DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR. Each broadcast
 * carries the extras of its request, AUDIO_CACHE_FILENAME, AUTOPLAY and AUTOPLAY_INTENT among them.
 * A CANCEL action for an address stops its download, or skips it if it has not started.
 */
public class FileDownloader extends IntentService
{
    private static final String ACTION_CANCEL = "com.zenrifen.mejordemusicafunk.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.zenrifen.mejordemusicafunk.FileDownloader.broadcast.";
    private static final String EXTRA = "com.zenrifen.mejordemusicafunk.extra.";

    // Addresses whose downloads are to stop
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Taken on the main thread, so a cancel reaches a download that is running
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;
        String from = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            // Its download is over: a later download of the address goes ahead
            cancelled.remove(from);
            return;
        }
        if (cancelled.remove(from))
        {
            broadcast(intent, "CANCELLED");
            return;
        }

        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        File partFile = new File(file.getPath() + ".part");
        broadcast(intent, "DOWNLOADING");
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(from).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim()))
                throw new IOException("Unacceptable content type " + type);

            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile))
            {
                byte[] buffer = new byte[65536];
                for (int count; (count = in.read(buffer)) > 0; )
                {
                    if (cancelled.remove(from))
                    {
                        out.close();
                        partFile.delete();
                        broadcast(intent, "CANCELLED");
                        return;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    Intent progress = broadcastIntent(intent, "PROGRESS");
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                }
            }
            if (!partFile.renameTo(file))
                throw new IOException("Unable to write " + file);
            broadcast(intent, "DOWNLOADED");
        }
        catch (IOException e)
        {
            partFile.delete();
            Intent error = broadcastIntent(intent, "ERROR");
            error.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(error);
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static Intent broadcastIntent(Intent request, String name)
    {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        return intent;
    }

    private void broadcast(Intent request, String name)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent(request, name));
    }
}
