/*
 * Replaces Audio160068's dialog 3 with dialog 2 after fillTrackInfo has filled the details from an
 * item and its stream info, with scroll reset and showingTrackInfo set.
 */
package com.JalroVik;

/**
 * Handler for track info loaded.
 */
final class TrackReloadRunnable implements Runnable {

    final Audio160068 activity;
    final AudioItem item;
    final StreamInfo trackInfo;

    TrackReloadRunnable(Audio160068 activity, AudioItem item, StreamInfo trackInfo) {
        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, trackInfo);
        // Resetting to 0 keeps an old scroll offset from carrying into new details.
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
