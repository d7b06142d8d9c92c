/*
 * A single job tracked by a JobState: start() moves it to RUNNING unless it is already CANCELLED,
 * and load or save ends it DONE or FAILED. load fills playlist and timestamp from the file, and
 * save writes the playlist given to the constructor. Another thread cancels by writing state: load
 * then drops what it read, and save refuses to begin. The JSON holds the items, order, current
 * index and modes, so a playlist read back resumes where it was written.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in a file of the app's files folder, with the time it was
 * written, so that a reader can refuse a stale copy. A missing file is a FileNotFoundException.
 */
final class PlaylistCache {
    /** When the file was written, in milliseconds since the epoch; set by load. */
    long timestamp;
    /** Written from another thread to cancel the job. */
    volatile JobState state = JobState.PENDING;
    /**
     * Null with the no-argument constructor until a load finishes.
     */
    private Playlist playlist;

    PlaylistCache() {
    }

    PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isPending() {
        return state == JobState.PENDING;
    }

    boolean isRunning() {
        return state == JobState.RUNNING;
    }

    boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    boolean isFailed() {
        return state == JobState.FAILED;
    }

    /** The playlist that load read, or that this cache was made with. */
    Playlist toPlaylist(Context context) {
        return playlist;
    }

    void load(Context context, String fileName) throws IOException {
        // A cancelled load returns quietly, leaving playlist and timestamp as they were.
        if (!start()) {
            return;
        }
        // An IOException here or while reading leaves state RUNNING; only JSON errors set FAILED.
        InputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            Playlist read = fromJson(json.getJSONObject("playlist"));
            // Checked after parsing, so a cancel that arrives during the read still discards the
            // result.
            if (state != JobState.CANCELLED) {
                timestamp = json.getLong("timestamp");
                playlist = read;
                state = JobState.DONE;
            }
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException("Unreadable playlist file " + fileName, e);
        } finally {
            // The stream is closed on every path, including JSON errors.
            in.close();
        }
    }

    void save(Context context, String fileName) throws IOException {
        if (!start()) {
            // The InterruptedIOException lets callers tell a cancelled save from a failed one.
            throw new InterruptedIOException("Saving " + fileName + " was cancelled");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", System.currentTimeMillis());
            json.put("playlist", toJson(playlist));
            // MODE_PRIVATE replaces any existing file and keeps it private to this app.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // DONE is set only after the file is written and closed.
            state = JobState.DONE;
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException("Unwritable playlist " + fileName, e);
        }
    }

    /**
     * Only CANCELLED blocks a start; a DONE or FAILED job can run again.
     */
    private boolean start() {
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = JobState.RUNNING;
        return true;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.items) {
            // Enums are stored by name and read back with valueOf, so the stored names must match
            // the constants.
            items.put(new JSONObject()
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("uri", item.getUri())
                    .put("source", item.getSource().name())
                    .put("album", item.album)
                    .put("artist", item.artist)
                    .put("genre", item.genre)
                    .put("year", item.year));
        }
        // The order is saved as it is, so a shuffled order survives a reload.
        JSONArray order = new JSONArray();
        for (int position : playlist.order) {
            order.put(position);
        }
        return new JSONObject()
                .put("id", playlist.id)
                .put("name", playlist.name)
                .put("loadMode", playlist.loadMode.name())
                .put("playOrder", playlist.getPlayOrder().name())
                .put("repeatMode", playlist.repeatMode.name())
                .put("playerState", playlist.playerState.name())
                .put("currentIndex", playlist.currentIndex)
                .put("order", order)
                .put("items", items);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Every key must be present; a missing one throws JSONException, and the load fails.
            AudioItem audioItem = new AudioItem(item.getString("title"), item.getString("description"), item.getString("uri"), TrackSource.valueOf(item.getString("source")));
            audioItem.album = item.getString("album");
            audioItem.artist = item.getString("artist");
            audioItem.genre = item.getString("genre");
            audioItem.year = item.getString("year");
            items.add(audioItem);
        }
        // The constructor renumbers the tracks and sets the identity order.
        Playlist playlist = new Playlist(json.getString("id"), json.getString("name"), items);
        playlist.loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
        // Set before the saved order is copied in, because SEQUENTIAL would reset the order.
        playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.playerState = PlaybackState.valueOf(json.getString("playerState"));
        JSONArray order = json.getJSONArray("order");
        // The saved order is used only when its length matches the item count; otherwise the
        // identity order stays.
        if (order.length() == items.size()) {
            for (int p = 0; p < order.length(); p++) {
                playlist.order[p] = order.getInt(p);
            }
        }
        // setCurrentIndex turns a saved index that is out of range into -1.
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }
}
