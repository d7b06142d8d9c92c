package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * Receives the outcome of loading one item's track details.
 */
final class TrackInfoListener implements TrackLoadListener2 {
    final Audio154543 activity;

    final AudioItem item;

    TrackInfoListener(Audio154543 audio, AudioItem audioItem) {
        super();
        this.activity = audio;
        this.item = audioItem;
    }

    public final void onTrackLoaded(LoadedTrack track) {
        Audio154543.postTrackInfo(this.activity, this.item, track);
    }

    /**
     * Only a page not in the stream server's form records the URL in lastBadHtml; every other
     * code is ignored.
     */
    public final void onError(String url, int code) {
        switch(code) {
            case MetadataTask2.ERROR_BAD_STATUS:
            case MetadataTask2.ERROR_NO_STATUS: {
                this.activity.lastBadHtml = url;
                break;
            }
            default:
                break;
        }
    }
}
