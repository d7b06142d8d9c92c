package com.obtarel.top.chaabi_alger.chaabialger;

// Track load listener for audio
final class PlaylistLoadListener implements TrackLoadListener2 {
    final Audio154604 activity;
    final AudioItem item;

    PlaylistLoadListener(Audio154604 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Passes the item and loaded track to the activity.
     */
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        activity.postTrackInfoPending(item, loadedTrack);
    }

    public final void onError(String url, int code) {
        // Only a page not in the stream server's form is kept in lastHtml; all other codes are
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
