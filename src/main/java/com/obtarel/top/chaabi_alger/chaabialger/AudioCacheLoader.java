/*
 * Each request is read on the worker thread into memory in 8 KB chunks, decoded as UTF-8 JSON and
 * rebuilt by AudioCacheMap.fromJson. The map travels back inside the broadcast as a Parcelable.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map from FILENAME in the app's files and broadcasts LOADED with it as
 * AUDIO_CACHE; a file not written yet gives an empty map. An unreadable file gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String P = "com.obtarel.top.chaabi_alger.chaabialger.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(P + "extra.FILENAME");
        // The result starts as LOADED and carries FILENAME. On failure only the action changes,
        // and then no AUDIO_CACHE extra is set.
        Intent result = new Intent(P + "AudioCacheLoader.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(P + "extra.FILENAME", fileName);
        // try-with-resources closes the stream on every path.
        try (InputStream in = openFileInput(fileName)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            // A malformed file, or a state name in it that CacheState does not have, throws here
            // and takes the ERROR branch.
            result.putExtra(P + "extra.AUDIO_CACHE", AudioCacheMap.fromJson(new JSONObject(text.toString("UTF-8"))));
        } catch (FileNotFoundException e) {
            result.putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | JSONException | RuntimeException e) {
            result.setAction(P + "AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
