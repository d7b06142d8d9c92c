/*
 * Holds one URI's cache record; new records start at NONE, no progress, no path and not complete.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** What the cache knows of one URI: its state, download progress, file path and whether the file is complete. */
final class CacheItem {
    /**
     * Shared default record, handed out by empty().
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    int progress;
    String path = "";
    boolean complete;

    static CacheItem empty() {
        return EMPTY;
    }

    CacheState getState() {
        return state;
    }

    boolean isComplete() {
        return complete;
    }
}
