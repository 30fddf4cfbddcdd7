package com.zenrifen.mejordemusicafunk;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the UI thread and tells the callback, on the UI thread, whether all were
 * deleted.
 */
final class FileDeleter extends AsyncTask<String, Void, Boolean>
{
    interface DeleteCallback
    {
        void onResult(boolean result);
    }

    private final DeleteCallback callback;

    FileDeleter(DeleteCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        boolean deleted = true;
        for (String path : paths)
            deleted &= new File(path).delete();
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        callback.onResult(result);
    }
}
