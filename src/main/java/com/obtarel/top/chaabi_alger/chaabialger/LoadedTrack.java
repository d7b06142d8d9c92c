/*
 * Immutable value holding the seven fields of a stream server's status line, which MetadataTask2
 * fills in the line's order.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A live stream's status, as its server's status page gives it; empty() is one shared instance with nothing known. */
final class LoadedTrack {
    /**
     * Every number is zero and the title is empty; because the value is immutable, one instance
     * serves every caller.
     */
    private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * The parameters follow the status line's order: current, status, peak, maximum, unique,
     * bitrate, title.
     */
    LoadedTrack(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Returns the same instance on every call.
     */
    static LoadedTrack empty() {
        return EMPTY;
    }

    /** 1 while the stream is on the air, 0 when it is not. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
