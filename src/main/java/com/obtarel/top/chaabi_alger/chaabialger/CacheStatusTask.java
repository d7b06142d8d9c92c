/*
 * Brings the audio cache's per-track records in line with the activity's playlist off the UI
 * thread, then refreshes the list if anything changed. doInBackground walks each playlist item and
 * marks complete entries incomplete when their file is no longer cached or storage is unavailable.
 * When the player service is bound, it also starts queued downloads while connected, resets stale
 * PLAYING or STREAMING states to STOPPED, and copies the player's playing, streaming or paused
 * state onto the current track. The boolean result tells onPostExecute whether to call
 * notifyDataSetChanged; playlist, audioCacheService and audioService are fields shared with
 * Audio154543.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    /**
     * Must be set by the creator before execute(), because doInBackground dereferences it without
     * a null check.
     */
    Audio154543 activity;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, so the result
        // is false.
        if(this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean storageAvailable = ConnectivityUtils.isStorageAvailable();
            boolean connected = ConnectivityUtils.isConnected();
            if(this.activity.audioService != null) {
                boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // When the service holds a different playlist, current becomes AudioItem.empty(),
                // and the isSameItem check below compares each item against that.
                AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // The loop stops early once the task is cancelled; changed keeps whatever was set
                // before the stop.
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, current);
                        if(this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // A complete entry is downgraded either when storage is unavailable or
                            // when isCached reports the file missing. For example, with storage
                            // unavailable, setComplete(url, false) runs even if the file exists.
                            if(cacheItem.isComplete() && !(storageAvailable && Audio154543.isCached(this.activity, url))) {
                                this.activity.audioCacheService.setComplete(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries start downloading only while connected, and only for
                            // cacheable items whose source is not local. Starting a download does
                            // not set changed.
                            if(connected && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // Mirror the player's state onto the current track
                        if(samePlaylist && isCurrent) {
                            // A player that is neither playing nor paused leaves the current
                            // track's state as set above.
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the player service only the completeness check runs: no downloads start
                // and no status is changed.
                int count = this.activity.playlist.size();
                changed = false;
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        if(this.activity.audioCacheService.contains(url) && this.activity.audioCacheService.getItem(url).isComplete() && !(storageAvailable && Audio154543.isCached(this.activity, url))) {
                            this.activity.audioCacheService.setComplete(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }

        // Autoboxed to Boolean, which onPostExecute unboxes.
        return changed;
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        // No UI work is done for a cancelled run.
        if(this.isCancelled()) {
            return;
        }

        if(!(Boolean) result) {
            return;
        }

        // notifyDataSetChanged makes the list redraw its rows with the updated cache states; with
        // no adapter set, nothing happens.
        BaseAdapter adapter = ((BaseAdapter)this.activity.getListAdapter());
        if(adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();
    }
}
