/*
 * Closes the downloading dialog and releases infoTask and pendingItem. It then fills the info
 * fields from the item's title and description, and blanks artist, album, year and shoutcast so
 * values from an earlier track do not show. Finally it resets the scroll to the top, sets
 * m_showingTrackInfo, and shows TRACK_INFO_DIALOG.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Shows the track info dialog with the item's own details only. */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio154551 activity;
    final AudioItem item;
    ShowTrackInfoRunnable(Audio154551 a, AudioItem i) { activity = a; item = i; }
    @Override public final void run() {
        activity.removeDialog(Audio154551.DOWNLOADING_TRACK_INFO_DIALOG); activity.infoTask = null; activity.pendingItem = null;
        activity.m_infoTitle = item.getTitle(); activity.m_infoArtist = ""; activity.m_infoAlbum = ""; activity.m_infoYear = ""; activity.m_infoShoutcast = ""; activity.m_infoDescription = item.getDescription();
        activity.m_infoScrollY = 0; activity.m_showingTrackInfo = true; activity.showDialog(Audio154551.TRACK_INFO_DIALOG);
    }
}
