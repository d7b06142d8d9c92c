package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackLoadCallback2 implements TrackLoadListener2 {
    final Audio154597 screen;
    final AudioItem item;

    TrackLoadCallback2(Audio154597 audio, AudioItem audioItem)
    {
        screen = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack)
    {
        screen.postTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        switch (errorCode)
        {
        // Only a page not in the stream server's form records the failing html in lastBadHtml.
        // Every other code leaves the screen unchanged.
        case MetadataTask2.ERROR_BAD_STATUS:
        case MetadataTask2.ERROR_NO_STATUS:
            screen.lastBadHtml = html;
            break;
        default:
            break;
        }
    }
}
