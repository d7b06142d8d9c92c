/*
 * Lists both download stages and player states, so one record shows either.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * A cached track's state: where its download stands, and what the player is doing with it. The
 * name travels in the cache's STATUS_CHANGE broadcast.
 */
enum CacheState {
    NONE, QUEUED, READY, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
