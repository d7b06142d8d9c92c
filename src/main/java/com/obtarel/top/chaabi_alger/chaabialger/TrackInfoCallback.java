package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio154543 activity;

    final AudioItem item;

    TrackInfoCallback(Audio154543 audio, AudioItem audioItem) {
        super();
        this.activity = audio;
        this.item = audioItem;
    }

    /**
     * Null info still shows dialog 2, with empty artist, album and year instead of nulls. Title
     * and description always come from the item, and the comment is always blank.
     */
    public final void onTrackInfo(TrackInfo info) {
        // Progress dialog 3 is removed before dialog 2 is shown.
        this.activity.removeDialog(3);
        Audio154543.access$5000(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        if(info != null) {
            this.activity.infoArtist = info.getArtist();
            this.activity.infoAlbum = info.getAlbum();
            this.activity.infoYear = info.getYear();
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }

        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio154543.access$4600(this.activity);
        this.activity.infoDialogShown = true;
        Audio154543.access$5300(this.activity);
        this.activity.showDialog(2);
    }
}
