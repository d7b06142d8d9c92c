/*
 * Runs one background pass over an Audio154597 screen's playlist that aligns cache entries with
 * the network and the playback service. If doInBackground's Boolean says anything changed, the
 * list adapter is then refreshed on the UI thread. The screen field must be set before execute.
 * Without an audio service only the completeness check runs; with one, queued downloads also start
 * and play states are rewritten.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskVariant extends AsyncTask {
    Audio154597 screen;

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean changed = false;
        
        // With no playlist or no cache service, the result is false, so the adapter is never
        // touched.
        if ((screen.playlist == null)   ||  (screen.audioCacheService == null))
            return changed;
        
        boolean connected = ConnectivityUtils.isConnected();
        boolean download_allowed = ConnectivityUtils.isDownloadAllowed();
        
        if (screen.audioService != null) {
            boolean this_is_playlist = screen.playlist.isSameAs(screen.audioService.getPlaylist());
            // If the service plays a different playlist, AudioItem.empty() is used as the current
            // item, and the current-item branches below also need this_is_playlist, so none of
            // them fire.
            AudioItem current = (this_is_playlist) ? screen.audioService.getCurrentItem() : AudioItem.empty();
            
            int item_count = screen.playlist.size();
            for (int i = 0; i < item_count; i ++) {
                // The cancel check comes before each item, so a cancelled pass stops midway with
                // its earlier changes kept.
                if (isCancelled())
                    break;
                
                AudioItem item = screen.playlist.getItem(i);
                if (item == null)
                    continue;
                
                String item_url = item.getUri();
                
                boolean is_current = AudioItem.isSameItem(item, current);
                
                if (screen.audioCacheService.contains(item_url)) {
                    CacheItem cache_item = screen.audioCacheService.getItem(item_url);
                    if (cache_item.isComplete()) {
                        // A complete entry keeps its flag only when connected and hasNewHtml is
                        // true for its URL. Example: online but hasNewHtml false, so check_cache
                        // is false and the entry is marked incomplete.
                        boolean check_cache = ((connected)  &&  (screen.hasNewHtml(item_url)));
                        if (! check_cache) {
                            screen.audioCacheService.setComplete(item_url, false);
                            changed = true;
                        }
                    }
                    
                    CacheState status = cache_item.getState();
                    
                    // Queued downloads start only while downloads are allowed, and never for
                    // items that are not cacheable or that come from a local source.
                    if ((download_allowed)   &&  (status == CacheState.QUEUED)) {
                        if ((item.isCacheable())   &&  (! item.getSource().isLocal()))
                            screen.audioCacheService.download(item.getUri(), false, false);
                    }
                    else if (((status == CacheState.PLAYING)   ||  (status == CacheState.STREAMING))  &&  (! (this_is_playlist  &&  is_current))) {
                        // A PLAYING or STREAMING entry lands here unless it is the current item of
                        // the service's own playlist, and is reset to STOPPED.
                        screen.audioCacheService.setStatus(item_url, CacheState.STOPPED);
                        changed = true;
                    }
                }
                
                // The current item mirrors the service: STREAMING or PLAYING while it plays,
                // PAUSED while paused, else left as is, whether or not it is in the cache.
                if (this_is_playlist  &&  is_current) {
                    if (screen.audioService.isPlaying()) {
                        if (screen.audioService.isStreaming()) {
                            screen.audioCacheService.setStatus(item_url, CacheState.STREAMING);
                            changed = true;
                        }
                        else {
                            screen.audioCacheService.setStatus(item_url, CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else if (screen.audioService.isPaused()) {
                        screen.audioCacheService.setStatus(item_url, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        else {
            // With no audio service, only completeness is rechecked; no downloads start and no
            // play states change.
            int item_count = screen.playlist.size();
            for (int i = 0; i < item_count; i ++) {
                if (isCancelled())
                    break;
                
                AudioItem item = screen.playlist.getItem(i);
                if (item == null)
                    continue;
                
                String item_url = item.getUri();
                
                if ((screen.audioCacheService.contains(item_url))  &&
                    (screen.audioCacheService.getItem(item_url).isComplete())) {
                    boolean check_cache = ((connected)  &&  (screen.hasNewHtml(item_url)));
                    if (! check_cache) {
                        screen.audioCacheService.setComplete(item_url, false);
                        changed = true;
                    }
                }
            }
        }
        
        return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object object) {
        // A task cancelled after its pass has finished makes no UI change.
        if (isCancelled())
            return;
        
        boolean changed = (Boolean) object;
        if (changed) {
            // The screen's list adapter must be a BaseAdapter for this cast.
            BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
