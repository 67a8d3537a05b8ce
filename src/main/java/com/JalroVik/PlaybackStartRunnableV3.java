/*
 * When posted with a track item and its StreamInfo, it swaps dialog 3 for the track-info dialog 2
 * on Audio160062.
 */
package com.JalroVik;

final class PlaybackStartRunnableV3 implements Runnable {
    final Audio160062 activity;
    final AudioItem item;
    final StreamInfo result;

    PlaybackStartRunnableV3(Audio160062 listener, AudioItem audioItem, StreamInfo streamInfo) {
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
        // With the scroll reset to 0, the shown dialog starts at the top instead of where an
        // earlier track was left.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
