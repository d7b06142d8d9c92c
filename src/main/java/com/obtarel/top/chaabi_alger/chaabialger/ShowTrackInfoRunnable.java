package com.obtarel.top.chaabi_alger.chaabialger;

/** Shows the track info dialog with the item's own details only. */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio154551 activity;
    final AudioItem item;
    ShowTrackInfoRunnable(Audio154551 a, AudioItem i) { activity = a; item = i; }
    /**
     * Dialog 3 is removed first so it is rebuilt on its next show. No lookup is done, so artist,
     * album, genre and comment stay empty.
     */
    @Override public final void run() {
        activity.removeDialog(3); Audio154551.resetTrackInfo(activity); Audio154551.prepareDialog(activity);
        activity.infoTitle = item.getTitle(); activity.infoArtist = ""; activity.infoAlbum = ""; activity.infoGenre = ""; activity.infoComment = ""; activity.infoDescription = item.getDescription();
        Audio154551.updateDisplay(activity); activity.infoDialogShowing = true; activity.showDialog(2);
    }
}
