package com.obtarel.top.chaabi_alger.chaabialger;

// Track load listener for audio track
final class TrackLoadListener implements TrackLoadListener2 {
    final Audio154602 activity;
    final AudioItem item;

    TrackLoadListener(Audio154602 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Hands the item and the loaded track to the activity's static helper.
     */
    public final void onTrackLoaded(LoadedTrack loadedtrack) {
        activity.showTrackInfo(item, loadedtrack);
    }

    public final void onError(String s, int i) {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 keep the string in lastHtml; every other code is ignored.
        switch (i) {
        case -3:
        case -1:
            activity.lastHtml = s;
            break;
        default:
            return;
        }
    }
}
