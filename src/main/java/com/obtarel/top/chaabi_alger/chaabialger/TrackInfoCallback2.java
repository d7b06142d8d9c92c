package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio154551 activity;
    final AudioItem item;
    TrackInfoCallback2(Audio154551 a, AudioItem i) { activity = a; item = i; }
    /**
     * A null trackInfo still opens dialog 2, showing the item's title and description with empty
     * artist, album and genre.
     */
    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3); Audio154551.resetTrackInfo(activity);
        activity.infoTitle = item.getTitle();
        if (trackInfo != null) { activity.infoArtist = trackInfo.getArtist(); activity.infoAlbum = trackInfo.getAlbum(); activity.infoGenre = trackInfo.getGenre(); }
        else { activity.infoArtist = ""; activity.infoAlbum = ""; activity.infoGenre = ""; }
        activity.infoComment = ""; activity.infoDescription = item.getDescription();
        // The flag is set before showDialog(2). The dismiss and cancel listeners clear it again.
        Audio154551.updateDisplay(activity); activity.infoDialogShowing = true; Audio154551.prepareDialog(activity); activity.showDialog(2);
    }
}
