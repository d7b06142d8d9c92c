/*
 * Lets the cache store report a URI's new state to a single listener.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Told when a cached URI's state changes. */
interface CacheListener {
    void onStatusChanged(String fromUri, CacheState status);
}
