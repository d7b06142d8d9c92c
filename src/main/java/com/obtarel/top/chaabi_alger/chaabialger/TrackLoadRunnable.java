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
        // Dialog 3 is removed, the track's info is filled in, and dialog 2 opens, with
        // showingTrackInfo set first.
        screen.removeDialog(Audio154597.DIALOG_GET_TRACK_INFO);
        screen.setTrackInfo(item, track);
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(Audio154597.DIALOG_TRACK_INFO);
    }
}
