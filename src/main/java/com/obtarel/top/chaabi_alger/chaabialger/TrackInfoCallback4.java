/*
 * Handles a finished track info lookup for one item: it closes the progress dialog, fills the
 * Audio154597 screen's track info fields and opens the track info dialog.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoCallback4 implements TrackInfoListener2 {
    final Audio154597 screen;

    final AudioItem item;

    TrackInfoCallback4(Audio154597 audio, AudioItem audioItem)
    {
        screen = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        screen.removeDialog(Audio154597.DIALOG_GET_TRACK_INFO);
        screen.trackInfoTask = null;
        screen.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year, so values from an earlier item are not
        // left behind.
        if (trackInfo != null)
        {
            screen.trackInfoArtist = trackInfo.getArtist();
            screen.trackInfoAlbum = trackInfo.getAlbum();
            screen.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            screen.trackInfoArtist = "";
            screen.trackInfoAlbum = "";
            screen.trackInfoYear = "";
        }
        // Shoutcast is always cleared, and title and description always come from the item, never
        // from trackInfo.
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getDescription();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        // Both lookup fields, trackInfoTask and gettingTrackInfoItem, are null by the time the
        // dialog opens.
        screen.gettingTrackInfoItem = null;
        screen.showDialog(Audio154597.DIALOG_TRACK_INFO);
    }
}
