/*
 * Listener for one MetadataTask2 run: a LoadedTrack goes to the activity's showTrackInfo for the
 * item, and a page the parser rejects stores its url in lastBadHtml.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A live stream's status for the track info dialog; a page not in the server's form is remembered, so it is not fetched again. */
final class MetadataCallback implements TrackLoadListener2 {
    final Audio154568 activity;
    final AudioItem item;

    MetadataCallback(Audio154568 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }

    public final void onTrackLoaded(LoadedTrack track) {
        this.activity.showTrackInfo(this.item, track);
    }

    public final void onError(String url, int code) {
        // ERROR_IO and HTTP status codes leave lastBadHtml unchanged.
        if (code == MetadataTask2.ERROR_BAD_STATUS || code == MetadataTask2.ERROR_NO_STATUS) {
            this.activity.lastBadHtml = url;
        }
    }
}
