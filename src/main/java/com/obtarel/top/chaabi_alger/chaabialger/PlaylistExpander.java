/*
 * Configured fluently: withTracks seeds tracks that come first, addTracks queues raw entries, and
 * the with methods set the modes. expand walks the entries in order, keeps plain ones as tracks,
 * replaces each playlist file with its streams, and then builds the playlist through
 * PlaylistBuilder.create. cancel sets state and disconnects the open connection, so a blocked
 * fetch fails and expand returns null soon after.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from a seed's tracks and settings and the four arrays, fetching each entry
 * that is a playlist file (.pls or .m3u) over HTTP and adding the streams it lists in its place.
 * An entry whose file cannot be fetched is left out. cancel() stops it from another thread.
 */
final class PlaylistExpander {
    private final String id;
    private final String name;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * Each entry is {file, title, description, type}, at indices 0 to 3.
     */
    private final List<String[]> entries = new ArrayList<String[]>();
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private volatile JobState state = JobState.PENDING;
    /**
     * The connection being fetched, kept for cancel to disconnect; null between fetches.
     */
    private volatile HttpURLConnection connection;

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander withTracks(List<AudioItem> tracks) {
        items.addAll(tracks);
        return this;
    }

    PlaylistExpander with(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    PlaylistExpander with(PlayOrder order) {
        playOrder = order;
        return this;
    }

    PlaylistExpander with(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            // titles, descriptions and types need at least as many entries as files.
            entries.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        }
        return this;
    }

    /** The expanded playlist, or null when cancelled. */
    Playlist expand() {
        if (state == JobState.CANCELLED) {
            return null;
        }
        state = JobState.RUNNING;
        List<AudioItem> tracks = new ArrayList<AudioItem>(items);
        for (String[] entry : entries) {
            // Checked before each entry; during a fetch, cancel takes effect through the
            // disconnect instead.
            if (state == JobState.CANCELLED) {
                return null;
            }
            // Local entries, and files that are not playlist files, are kept as one track each.
            if (TrackSource.fromType(entry[3]).isLocal() || !PlaylistHost.isPlaylistFile(entry[0])) {
                tracks.add(PlaylistBuilder.track(entry[0], entry[1], entry[2], entry[3]));
                continue;
            }
            try {
                for (TrackMeta meta : new PlaylistHost().read(fetch(entry[0]))) {
                    for (Object address : meta.entries) {
                        // Each listed address becomes one track, titled from the file when it
                        // gives a non-empty title and from the entry otherwise; a file listing two
                        // streams with no title gives two tracks both named by the entry. The
                        // description and type always come from the entry.
                        AudioItem item = PlaylistBuilder.track((String) address, meta.title.length() > 0 ? meta.title : entry[1], entry[2], entry[3]);
                        item.artist = meta.artist;
                        item.album = meta.album;
                        item.genre = meta.genre;
                        tracks.add(item);
                    }
                }
            } catch (IOException e) {
                // After a cancel, a failure ends with null; otherwise only this entry is dropped
                // and expansion goes on.
                if (state == JobState.CANCELLED) {
                    return null;
                }
            }
        }
        // Catches a cancel that arrived during the last entry.
        if (state == JobState.CANCELLED) {
            return null;
        }
        state = JobState.DONE;
        return PlaylistBuilder.create(id, name, tracks, loadMode, playOrder, repeatMode);
    }

    private String fetch(String address) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        // Published before the request is made, so cancel can reach a connection that is still
        // connecting.
        connection = http;
        try {
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode() + " for " + address);
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            http.disconnect();
            connection = null;
        }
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

    void cancel() {
        // State is set first, so when disconnect makes fetch throw, expand already sees CANCELLED.
        state = JobState.CANCELLED;
        // The field is read once into a local, because fetch may set it to null at any moment.
        HttpURLConnection http = connection;
        if (http != null) {
            http.disconnect();
        }
    }
}
