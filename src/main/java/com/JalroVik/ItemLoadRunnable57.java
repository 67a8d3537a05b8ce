/*
 * Opens track info for an item and its StreamInfo. It removes dialog 3 and lets showTrackInfo fill
 * the fields; trackInfoScrollY 0 returns the scroll view to the top, showingTrackInfo is set and
 * dialog 2 is shown.
 */
package com.JalroVik;

final class ItemLoadRunnable57 implements Runnable {

    ItemLoadRunnable57(Audio160057 audio160057, AudioItem audioItem, StreamInfo streamInfo) {
        this.activity = audio160057;
        this.item = audioItem;
        this.info = streamInfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        this.activity.showTrackInfo(this.item, this.info);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio160057 activity;
    final AudioItem item;
    final StreamInfo info;
}
