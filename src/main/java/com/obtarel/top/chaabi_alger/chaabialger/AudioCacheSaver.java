/*
 * Serialises one AudioCacheMap to a private app file on the service's worker thread, then reports
 * the outcome with a broadcast that carries the file name. No partly written file is left behind.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes the cache map it is given (AUDIO_CACHE) as JSON to FILENAME in the app's files; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(P + "extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(P + "extra.AUDIO_CACHE");
        // Stays "ERROR" unless the write finishes, so any exception below leads to the ERROR
        // broadcast.
        String result = "ERROR";
        try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
            out.write(map.toJson().toString().getBytes(StandardCharsets.UTF_8));
            result = "SAVED";
        } catch (IOException | JSONException | RuntimeException e) {
            // Removes whatever was written before the failure, so no truncated JSON stays under
            // that name.
            deleteFile(fileName);
        }
        sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast." + result).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", fileName));
    }
}
