/*
 * Single-method callback; StreamTask passes the empty TrackInfo when reading fails.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Gets the tags that MetadataTask or StreamTask read, on the main thread. */
interface TrackInfoListener2 {
    void onTrackInfo(TrackInfo info);
}
