/*
 * Reads the tags of a remote track in doInBackground and hands them to the listener on the main
 * thread. The retriever is released in every case. Any runtime failure yields the shared empty
 * TrackInfo instead of an exception, so the listener always gets a non-null value unless the task
 * was cancelled.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a track at a URL through MediaMetadataRetriever and reports them once, unless cancelled. */
final class StreamTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
    private final TrackInfoListener2 listener;

    StreamTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first URL is used, and the empty header map adds no request headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // Falls back to the album artist when the artist tag is missing. The builder turns any
            // null that remains into "".
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            return TrackInfo.empty();
        } finally {
            try {
                // A failure to release is ignored, so a result that is already built is still
                // returned.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // A cancelled task stays silent, so the screen that cancelled it gets no late dialog.
        if (!isCancelled()) {
            listener.onTrackInfo(info);
        }
    }
}
