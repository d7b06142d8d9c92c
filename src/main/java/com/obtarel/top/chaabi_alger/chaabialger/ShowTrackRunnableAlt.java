package com.obtarel.top.chaabi_alger.chaabialger;

final class ShowTrackRunnableAlt implements Runnable {
    final Audio154551 activity;

    final AudioItem item;
    final LoadedTrack info;

    ShowTrackRunnableAlt(Audio154551 audio, AudioItem audioItem, LoadedTrack track) {
        super();
        this.activity = audio;
        this.item = audioItem;
        this.info = track;
    }

    /**
     * Replaces dialog 3 with dialog 2. DialogCancelListener and DialogClickListener clear
     * infoDialogShown again.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Audio154551.access$3200(this.activity, this.item, this.info);
        Audio154551.access$4600(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
        Audio154551.access$4100(this.activity, this.item.getUrl());
    }
}
