/*
 * Reconciles the cache service's entries with the activity's playlist on a background thread, and
 * reports whether any entry changed so the list adapter is refreshed only then. With a player
 * service it walks each playlist item: it clears complete flags that activity.isCached does not
 * confirm while connected, moves PLAYING or STREAMING marks on non-current items to STOPPED,
 * starts downloads for QUEUED cacheable items, and copies the player's state onto the current
 * item. Without a player service only the complete-flag check runs.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Cache refresh task for audio list
final class CacheRefreshTask extends AsyncTask {

    /**
     * Returns a Boolean that is false when the playlist or cache service is missing; a cancel
     * stops the walk between items and keeps any changes found so far.
     */
    protected final Object doInBackground(Object params[]) {
        boolean changes = false;


        if(activity.playlist != null && activity.audioCacheService != null) {
            // Connectivity is read once before the loop, so every item is judged against the same
            // snapshot.
            boolean connected = ConnectivityUtils.isConnected();
            boolean downloadEnabled = ConnectivityUtils.isDownloadAllowed();
            if(activity.audioService != null) {
                // When the player holds a different playlist, currentItem is AudioItem.empty() and
                // the samePlaylist guard below skips every status update.
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int index = 0;
                while(index < count && !isCancelled()) {
                    AudioItem entry = activity.playlist.getItem(index);
                    if(entry != null) {
                        String url = entry.getUri();
                        boolean isCurrent = AudioItem.isSameItem(entry, currentItem);
                        if(activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if(cacheItem.isComplete()) {
                                boolean downloading = false;
                                // When offline, downloading stays false, so every complete cached
                                // item loses its complete flag.
                                if(connected)
                                    downloading = activity.isCached(url);
                                if(!downloading) {
                                    activity.audioCacheService.setComplete(url, false);
                                    changes = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry with downloads allowed takes the else branch. Any
                            // other case, including QUEUED with downloads off, can only stop a
                            // PLAYING or STREAMING entry that is not the player's current item.
                            if(!downloadEnabled || state != CacheState.QUEUED) {
                                if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changes = true;
                                }
                            } else
                            if(entry.isCacheable() && !activity.audioCacheService.isComplete(url)) {
                                // Starting a download does not set changes, so a download alone
                                // does not refresh the adapter.
                                activity.audioCacheService.download(entry.getUri(),false, false);
                            }
                        }
                        // This runs whether or not the url is in the cache, and a current item
                        // that is neither playing nor paused keeps its status.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changes = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changes = true;
                                }
                            } else if(activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changes = true;
                            }
                    }
                    index++;
                }
            } else {
                // With no player there is no current item, so only the complete-flag check from
                // the loop above is repeated.
                int count = activity.playlist.size();
                for(int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem entry = activity.playlist.getItem(index);
                    if(entry != null) {
                        String url = entry.getUri();
                        if(activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            if(cacheItem.isComplete()) {
                                boolean downloading = false;
                                if(connected)
                                    downloading = activity.isCached(url);
                                if(!downloading) {
                                    activity.audioCacheService.setComplete(url, false);
                                    changes = true;
                                }
                            }
                        }
                    }
                }

            }
        } else {
            changes = false;
        }
        return changes;
    }

    protected final void onCancelled() {
    }

    /**
     * Receives doInBackground's Boolean and notifies the adapter only when it is true and the task
     * was not cancelled.
     */
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before execute, because doInBackground dereferences it without a null check.
     */
    Audio154602 activity;
}
