/*
 * When posted with a track item and its StreamInfo, it swaps dialog 3 for the track-info dialog 2
 * on Audio160061.
 */
package com.JalroVik;

final class PlaybackStartRunnable implements Runnable {
    final Audio160061 activity;
    final AudioItem item;
    final StreamInfo result;

    PlaybackStartRunnable(Audio160061 listener, AudioItem audioItem, StreamInfo streamInfo) {
        this.activity = listener;
        this.item = audioItem;
        this.result = streamInfo;
    }

    /**
     * Dialog 3 is closed and fields are filled before dialog 2 is shown.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.result);
        // Resetting the scroll to 0 makes the dialog open at the top, because
        // ScrollToPositionRunnableV2 scrolls to this value.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
