/*
 * Runs one pass over a playlist on a worker thread, comparing each cached URI's record with disk,
 * network and the player. It queues downloads, clears stale playing marks and copies the player's
 * state onto its current track. It returns whether any record changed, and onPostExecute redraws
 * the list only then. All fields must be set before execute().
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.function.Predicate;

/**
 * A screen's cache-state task, in the shape of CacheStatusTask: reconciles the cache entries of
 * the screen's playlist with the player off the main thread, and redraws the list when an entry
 * changed. The screen hands it what it reads before execute().
 */
final class BackgroundTask extends AsyncTask<Void, Void, Boolean> {
    ListActivity activity;
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    /** The screen's check that a URI's cached file is still on disk. */
    Predicate<String> cached;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a playlist or cache service nothing is checked, and false means no redraw.
        if (playlist == null || cacheService == null) {
            return false;
        }
        boolean changed = false;
        boolean storageAvailable = ConnectivityUtils.isStorageAvailable();
        boolean connected = ConnectivityUtils.isConnected();
        // The player's current track is only looked at when it is playing this same list.
        // Otherwise the empty item stands in, which matches no real track.
        boolean samePlaylist = audioService != null && playlist.isSameAs(audioService.getPlaylist());
        AudioItem current = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
        // Cancellation is checked before each track, so a cancelled task stops partway and returns
        // what changed so far.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            String url = item.getUri();
            boolean isCurrent = AudioItem.isSameItem(item, current);
            if (cacheService.contains(url)) {
                CacheItem cacheItem = cacheService.getItem(url);
                // A complete entry loses its mark when storage is gone or its file is.
                if (cacheItem.isComplete() && !(storageAvailable && cached.test(url))) {
                    cacheService.setComplete(url, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                // A queued entry is downloaded only when the player is bound, the network is up,
                // and the track is a non-local cacheable URL. Starting a download does not count
                // as a change.
                if (audioService != null && connected && state == CacheState.QUEUED && item.isCacheable() && !item.getSource().isLocal()) {
                    cacheService.download(url, false, false);
                } else if (audioService != null && (state == CacheState.PLAYING || state == CacheState.STREAMING) && !(samePlaylist && isCurrent)) {
                    cacheService.setStatus(url, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The player's state is mirrored onto its current track.
            if (samePlaylist && isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                // Paused maps to PAUSED, a live stream to STREAMING, anything else to PLAYING.
                // This always counts as a change, so a playing track redraws the list on every
                // pass.
                cacheService.setStatus(url, audioService.isPaused() ? CacheState.PAUSED : audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Runs on the main thread; with no adapter set yet, nothing is redrawn.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
