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
        screen.removeDialog(3);
        Audio154597.access$5000(screen);
        Audio154597.access$5300(screen);
        // Opens the info dialog from the item alone. Title and genre are filled, and every other
        // field is reset to empty.
        screen.trackInfoTitle = item.getTitle();
        screen.trackInfoArtist = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoYear = "";
        screen.trackInfoShoutcast = "";
        String genre = item.getGenre();
        screen.trackInfoGenre = genre;
        Audio154597.access$4600(screen);
        screen.showingTrackInfo = true;
        screen.showDialog(2);
    }
}
