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
     * Only codes -3 and -1 record the URL in failedUrl; every other code is ignored.
     */
    public final void onError(String url, int code) {
        new StringBuilder("onError: ").append(code).append(" for: ").append(url).toString();
        switch(code) {
            case -3:
            case -1: {
                this.activity.lastBadHtml = url;
                break;
            }
            default:
                break;
        }
    }
}
