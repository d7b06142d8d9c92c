/*
 * Implemented by StreamMetadataCallback, which shows the status on success and records page-format
 * failures.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Gets a live stream's status from MetadataTask2, or the error code of a failed read. */
interface TrackLoadListener2 {
    void onTrackLoaded(LoadedTrack track);

    /** code: an HTTP status, MetadataTask2.ERROR_IO, or ERROR_NO_STATUS / ERROR_BAD_STATUS for a page not in the stream server's form. */
    void onError(String url, int code);
}
