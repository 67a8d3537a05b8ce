/*
 * Shows the track info dialog for an item with its StreamInfo. It removes dialog 3 and has
 * setTrackInfo fill the fields; with trackInfoScrollY at 0 the view scrolls to the top,
 * showingTrackInfo is set and dialog 2 opens.
 */
package com.JalroVik;

final class ItemLoadRunnable55 implements Runnable {

    ItemLoadRunnable55(Audio160056 audio160056, AudioItem audioItem, StreamInfo streamInfo) {
        this.activity = audio160056;
        this.item = audioItem;
        this.info = streamInfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.info);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

    final Audio160056 activity;
    final AudioItem item;
    final StreamInfo info;
}
