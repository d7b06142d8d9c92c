package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackLoadRunnable implements Runnable {
    final Audio154597 screen;
    final AudioItem item;
    final LoadedTrack track;
    
    TrackLoadRunnable(Audio154597 audio, AudioItem audioItem, LoadedTrack loadedTrack)
    {
        screen = audio;
        item = audioItem;
        track = loadedTrack;
    }
    
    @Override
    public final void run()
    {
        // Dialog 3 is removed before the track is posted and dialog 2 opens, with showingTrackInfo
        // set first.
        screen.removeDialog(3);
        screen.postTrackInfo(item, track);
        Audio154597.access$4600(screen);
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        Audio154597.access$4100(screen, item.getUrl());
    }
}
