/*
 * Reads a local audio file's embedded tags in the background and passes them to a listener on the
 * UI thread. doInBackground takes the first execute argument as an AssetFileDescriptor.
 * readMetadata hands that descriptor's offset and length to MediaMetadataRetriever and builds a
 * TrackInfo of title, artist, album, year, duration and genre. A null descriptor or a failure
 * yields TrackInfo.empty(), and cancelling drops the callback so no result is delivered.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements TrackInfoTask {
    /**
     * Cleared by onCancelled; onPostExecute checks it before calling.
     */
    private TrackInfoListener2 callback;

    public MetadataTask(TrackInfoListener2 listener) {
        super();
        this.callback = listener;
    }

    /**
     * Only the first element of the array is read.
     */
    private static TrackInfo readMetadata(AssetFileDescriptor[] descriptors) {
        if(descriptors[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor descriptor = descriptors[0];
                // The offset and length limit reading to the slice of the file the descriptor
                // covers, such as an asset stored inside a larger file.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // Falls back to the album artist when no track artist is set
                return new TrackMetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) == null
                                ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
                                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            }
            catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch(RuntimeException e) {
                e.printStackTrace();
            }
            finally {
                // Runs after both a build and a failure, so the retriever is released on every
                // path where it was created.
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }

        // Reached when the descriptor is null or when reading threw.
        return TrackInfo.empty();
    }

    protected final Object doInBackground(Object[] params) {
        // execute(afd) and execute(new AssetFileDescriptor[]{afd}) both put the descriptor first.
        return MetadataTask.readMetadata(new AssetFileDescriptor[]{ (AssetFileDescriptor) params[0] });
    }

    protected final void onCancelled() {
        this.callback = null;
    }

    /**
     * Runs on the UI thread. The cancel check and the null callback check each stop delivery after
     * a cancel.
     */
    protected final void onPostExecute(Object result) {
        TrackInfo info = ((TrackInfo)result);
        if(this.isCancelled()) {
            return;
        }

        if(this.callback == null) {
            return;
        }

        this.callback.onTrackInfo(info);
    }
}
