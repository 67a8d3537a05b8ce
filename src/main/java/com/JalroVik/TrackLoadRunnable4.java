/*
 * Copies the item's StreamInfo into Audio160070's track info fields through storeTrackInfo, resets
 * the track info scroll and opens dialog 2.
 */
package com.JalroVik;

final class TrackLoadRunnable4 implements Runnable {
    final Audio160070 activity;
    final AudioItem item;
    final StreamInfo result;

    TrackLoadRunnable4(Audio160070 activity, AudioItem item, StreamInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Closes dialog 3 before showing dialog 2 with the stream info.
        activity.removeDialog(3);
        Audio160070.storeTrackInfo(activity, item, result);
        Audio160070.resetTrackInfoScroll(activity);
        // Set before showDialog; DialogOkListener and DismissCancelListener clear it again when
        // the dialog closes.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
