package com.obtarel.top.chaabi_alger.chaabialger;

// Track load listener for audio track
final class TrackLoadListener implements TrackLoadListener2 {
    final Audio154602 activity;
    final AudioItem item;

    TrackLoadListener(Audio154602 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Hands the item and the loaded track to the activity.
     */
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        activity.showTrackInfo(item, loadedTrack);
    }

    public final void onError(String url, int code) {
        // Only a page not in the stream server's form is kept in lastHtml; every other code is
        // ignored.
        switch (code) {
        case MetadataTask2.ERROR_BAD_STATUS:
        case MetadataTask2.ERROR_NO_STATUS:
            activity.lastHtml = url;
            break;
        default:
            return;
        }
    }
}
