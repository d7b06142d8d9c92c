/*
 * Maps the playlist type strings onto the three sources.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * Where a track comes from: an asset file in the playlist's folder, a downloadable audio URL, or a
 * live stream. The playlist arrays name it in their types array as "asset", "audio" or "stream".
 */
enum TrackSource {
    ASSET, AUDIO, STREAM;

    static TrackSource fromType(String type) {
        if ("stream".equals(type)) {
            return STREAM;
        }
        // Anything other than "stream" or "audio", including null or a misspelling, counts as
        // ASSET.
        return "audio".equals(type) ? AUDIO : ASSET;
    }

    boolean isLocal() {
        return this == ASSET;
    }

    boolean isLiveStream() {
        return this == STREAM;
    }
}
