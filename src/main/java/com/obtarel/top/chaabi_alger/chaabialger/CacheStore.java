/*
 * Describes per-URI cache records keyed by the source URI. Fields are set one by one or, for
 * progress and status, together. It also answers the three path questions: the cache folder, the
 * temporary download path and the final path. Reports of state changes go to the single
 * CacheListener.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** The cache's record of each URI; AudioCacheService delegates to an AudioCacheMap behind it. */
interface CacheStore {
    void setListener(CacheListener listener);

    CacheItem getItem(String fromUri);

    /** The folder that downloaded files go to. */
    String getCacheDirPath();

    void setProgress(String fromUri, int progress);

    /**
     * Sets progress and status in one call, so the listener never sees one without the other.
     */
    void setProgressStatus(String fromUri, int progress, CacheState status);

    void setStatus(String fromUri, CacheState status);

    void setPath(String fromUri, String toPath);

    void setComplete(String fromUri, boolean complete);

    boolean contains(String fromUri);

    CacheState getStatus(String fromUri);

    boolean isComplete(String fromUri);

    /** The file path of the URI, or "" when it has none. */
    String getPath(String fromUri);

    /** Where a download of the URI is written until it is complete. */
    String getTempPath(String fromUri);

    /** The file path for a download of the URI. */
    String createPath(String fromUri);
}
