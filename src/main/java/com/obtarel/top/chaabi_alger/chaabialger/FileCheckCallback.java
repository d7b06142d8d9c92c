/*
 * Applies the result of a background file deletion to the cache record. On success it clears the
 * path and the complete flag and sets READY, in that order, before DELETED is broadcast. On
 * failure it only sends an error for the path.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * Finishes a cache deletion once FileCheckTask has removed the file: the URI loses its path and
 * complete flag and is READY again, and DELETED is broadcast; a file that could not be deleted is
 * an ERROR.
 */
final class FileCheckCallback {
    private final AudioCacheService service;
    private final String fromUri;
    private final String path;

    FileCheckCallback(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    void onChecked(boolean deleted) {
        if (deleted) {
            // The record is updated before the broadcast, so receivers that read the cache see the
            // cleared state.
            service.setPath(fromUri, "");
            service.setComplete(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, path);
        } else {
            // On failure the URI's path, flag and state are left as they were.
            service.broadcastErrorMessage(path, "Could not delete " + path);
        }
    }
}
