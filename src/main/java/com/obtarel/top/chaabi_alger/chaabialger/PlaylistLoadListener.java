package com.obtarel.top.chaabi_alger.chaabialger;

// Track load listener for audio
final class PlaylistLoadListener implements TrackLoadListener2 {
    final Audio154604 activity;
    final AudioItem item;

    PlaylistLoadListener(Audio154604 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Passes the item and loaded track to the activity's static helper.
     */
    public final void onTrackLoaded(LoadedTrack loadedtrack) {
        activity.postTrackInfoPending(item, loadedtrack);
    }

    public final void onError(String s, int i) {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store the string in lastHtml; all other codes are ignored.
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
