/*
 * Runs off the main thread over Audio154551's m_playlist and reads the activity's fields directly.
 * With an audio service bound, it clears stale cached flags, starts queued downloads, and resets
 * or sets each item's playing state. Without one, it only clears stale cached flags. onPostExecute
 * then refreshes the list adapter on the main thread when the background pass reports a change.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache states of the playlist items in line with the playback state; returns whether anything changed. */
final class RefreshCacheStatusTask extends AsyncTask<Object, Object, Object> {
    Audio154551 activity;
    @Override protected final Object doInBackground(Object[] p) {
        // This returns false rather than null, so onPostExecute always receives a Boolean on this
        // early path.
        if (activity.m_playlist == null || activity.cacheService == null) { return false; }
        boolean updated = false;
        boolean storageAvailable = ConnectivityUtils.isStorageAvailable(); boolean downloadAllowed = ConnectivityUtils.isDownloadAllowed();
        if (activity.audioService != null) {
            boolean samePlaylist = activity.m_playlist.isSameAs(activity.audioService.getPlaylist());
            // When the service plays a different playlist, the empty sentinel item is used, so no
            // item in this list counts as the one playing.
            AudioItem playAudioItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int size = activity.m_playlist.size();
            // Cancellation is checked before each item. A cancelled run returns whatever has
            // changed so far, but onPostExecute is not called for it.
            for (int i = 0; i < size; i++) { if (isCancelled()) return updated;
                AudioItem item = activity.m_playlist.getItem(i); if (item == null) continue;
                String url = item.getUri(); boolean matchesPlaying = AudioItem.isSameItem(item, playAudioItem);
                if (activity.cacheService.contains(url)) { CacheItem cacheItem = activity.cacheService.getItem(url);
                    // The cached flag survives only when storageAvailable is on and the item is
                    // still active.
                    if (cacheItem.isComplete()) { if (!storageAvailable || !activity.isCached(url)) { activity.cacheService.setComplete(url, false); updated = true; } }
                    CacheState state = cacheItem.getState();
                    // A queued item is only downloaded when downloads are allowed, the item is
                    // cacheable and its source is not local. Starting a download does not count as
                    // a change.
                    if (downloadAllowed && state == CacheState.QUEUED) { if (item.isCacheable() && !item.getSource().isLocal()) { activity.cacheService.download(item.getUri(), false, false); } }
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING) { if (!samePlaylist || !matchesPlaying) { activity.cacheService.setStatus(url, CacheState.STOPPED); updated = true; } }
                }
                // If the service is playing the current item from a stream, its status becomes
                // STREAMING and updated is true on every pass. So while anything plays from this
                // playlist, each run reports a change.
                if (samePlaylist && matchesPlaying) {
                    if (activity.audioService.isPlaying()) { if (activity.audioService.isStreaming()) { activity.cacheService.setStatus(url, CacheState.STREAMING); updated = true; } else { activity.cacheService.setStatus(url, CacheState.PLAYING); updated = true; } }
                    else if (activity.audioService.isPaused()) { activity.cacheService.setStatus(url, CacheState.PAUSED); updated = true; }
                }
            }
        } else {
            // With no audio service bound, only the cached flags are checked. Item states stay as
            // they are, because nothing is known about what is playing.
            int size = activity.m_playlist.size();
            for (int j = 0; j < size; j++) { if (isCancelled()) return updated;
                AudioItem item = activity.m_playlist.getItem(j); if (item == null) continue;
                String url = item.getUri();
                if (activity.cacheService.contains(url)) { CacheItem cacheItem = activity.cacheService.getItem(url);
                    if (cacheItem.isComplete()) { if (!storageAvailable || !activity.isCached(url)) { activity.cacheService.setComplete(url, false); updated = true; } }
                }
            }
        }
        return updated;
    }
    @Override protected final void onPostExecute(Object result) {
        // The instanceof check keeps a null or non-Boolean result from failing the unboxing.
        boolean ok = false; if (result instanceof Boolean) ok = (Boolean) result;
        // Only a completed run that changed something repaints the list. A cancelled task leaves
        // the adapter alone.
        if (!isCancelled() && ok) { BaseAdapter adapter = (BaseAdapter) activity.getListAdapter(); if (adapter != null) adapter.notifyDataSetChanged(); }
    }
    @Override protected final void onCancelled() { }
}
