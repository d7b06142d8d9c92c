package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackLoadCallback implements TrackLoadListener2 {
    final Audio154551 activity;
    final AudioItem item;
    TrackLoadCallback(Audio154551 a, AudioItem i) { activity = a; item = i; }
    @Override public final void onTrackLoaded(LoadedTrack loadedTrack) { activity.postTrackInfo(item, loadedTrack); }
    /**
     * Any other code leaves lastHtml as it was, so an earlier failing URL is kept.
     */
    @Override public final void onError(String url, int errCode) {
        // A page not in the stream server's form is remembered as the failing URL.
        switch (errCode) { case MetadataTask2.ERROR_BAD_STATUS:
            case MetadataTask2.ERROR_NO_STATUS: activity.lastHtml = url; break;
            default: break; }
    }
}
