package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoFallback implements Runnable {
    final Audio154543 activity;

    final AudioItem item;

    TrackInfoFallback(Audio154543 audio, AudioItem audioItem) {
        super();
        this.activity = audio;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and description. All tag fields are blanked so
     * values from an earlier item don't remain.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Audio154543.access$5000(this.activity);
        Audio154543.access$5300(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio154543.access$4600(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
