/*
 * Copies the item's StreamInfo into Audio160071's track info fields through storeTrackInfo, resets
 * the track info scroll and opens dialog 2.
 */
package com.JalroVik;

final class TrackLoadRunnableV2 implements Runnable {
    final Audio160071 activity;
    final AudioItem item;
    final StreamInfo result;

    TrackLoadRunnableV2(Audio160071 activity, AudioItem item, StreamInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Closes dialog 3 before showing dialog 2 with the stream info.
        activity.removeDialog(3);
        // Uses the item and result captured at construction, so the dialog shows the track this
        // runnable was built for.
        Audio160071.storeTrackInfo(activity, item, result);
        Audio160071.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
