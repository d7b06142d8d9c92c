/*
 * Deletes the path in doInBackground, then passes the result to FileCheckCallback on the main
 * thread.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file in the background, then tells its callback whether the file is gone. */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final FileCheckCallback callback;

    FileCheckTask(FileCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // A file that was already absent counts as deleted too.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onChecked(deleted);
    }
}
