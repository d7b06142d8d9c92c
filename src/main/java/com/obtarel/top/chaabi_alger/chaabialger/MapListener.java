/*
 * Adapter that forwards every CacheListener status change, with its URI and state unchanged, to
 * AudioCacheService.broadcastStatusChange on the calling thread.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Passes the cache map's state changes on as the service's STATUS_CHANGE broadcast. */
final class MapListener implements CacheListener {
    private final AudioCacheService service;

    MapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
