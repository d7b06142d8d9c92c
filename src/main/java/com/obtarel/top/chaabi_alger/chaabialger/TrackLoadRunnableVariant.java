/*
 * Swaps an Audio154602 screen's get-track-info dialog for its track info dialog, after handing the
 * item and loaded track to setTrackInfo and resetting scrollY to the top.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackLoadRunnableVariant implements Runnable {
    final Audio154602 screen;
    final AudioItem item;
    final LoadedTrack track;
    
    TrackLoadRunnableVariant(Audio154602 audio, AudioItem audioItem, LoadedTrack loadedTrack)
    {
        screen = audio;
        item = audioItem;
        track = loadedTrack;
    }
    
    @Override
    public final void run()
    {
        screen.removeDialog(Audio154602.DIALOG_GET_TRACK_INFO);
        screen.setTrackInfo(item, track);
        screen.scrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(Audio154602.DIALOG_TRACK_INFO);
    }
}
