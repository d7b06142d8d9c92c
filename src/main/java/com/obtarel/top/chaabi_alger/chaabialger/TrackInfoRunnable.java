package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoRunnable implements Runnable {
    final Audio154597 screen;

    final AudioItem item;

    TrackInfoRunnable(Audio154597 audio, AudioItem audioItem)
    {
        screen = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        screen.removeDialog(Audio154597.DIALOG_GET_TRACK_INFO);
        screen.trackInfoTask = null;
        screen.gettingTrackInfoItem = null;
        // Opens the info dialog from the item alone. Title and description are filled, and every other
        // field is reset to empty.
        screen.trackInfoTitle = item.getTitle();
        screen.trackInfoArtist = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoYear = "";
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getDescription();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(Audio154597.DIALOG_TRACK_INFO);
    }
}
