package com.JalroVik;

final class BlinkRunnable5 implements Runnable {
    final Audio160070 activity;

    BlinkRunnable5(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingRestore) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            // Each run flips playbackRequested, so repeated runs alternate the time view between
            // VISIBLE (0) and INVISIBLE (4).
            boolean playback_visibility = activity.pendingRestore ? false : true;
            activity.pendingRestore = playback_visibility;
        }
    }
}
