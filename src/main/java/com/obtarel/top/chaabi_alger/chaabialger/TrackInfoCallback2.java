/*
 * Receives the result of a track info lookup for one item and shows it in Audio154551's track info
 * dialog. It closes the downloading dialog and clears infoTask. It then fills the title and
 * description from the item, and the artist, album and year from the lookup result. Finally it
 * resets the scroll and opens TRACK_INFO_DIALOG.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio154551 activity;
    final AudioItem item;
    TrackInfoCallback2(Audio154551 a, AudioItem i) { activity = a; item = i; }
    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio154551.DOWNLOADING_TRACK_INFO_DIALOG); activity.infoTask = null;
        activity.m_infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked, so values
        // from an earlier track are not carried over.
        if (trackInfo != null) { activity.m_infoArtist = trackInfo.getArtist(); activity.m_infoAlbum = trackInfo.getAlbum(); activity.m_infoYear = trackInfo.getYear(); }
        else { activity.m_infoArtist = ""; activity.m_infoAlbum = ""; activity.m_infoYear = ""; }
        activity.m_infoShoutcast = ""; activity.m_infoDescription = item.getDescription();
        // The flag is set before showDialog(Audio154551.TRACK_INFO_DIALOG). The dismiss and cancel listeners clear it again.
        activity.m_infoScrollY = 0; activity.m_showingTrackInfo = true; activity.pendingItem = null; activity.showDialog(Audio154551.TRACK_INFO_DIALOG);
    }
}
