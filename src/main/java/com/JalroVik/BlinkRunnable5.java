package com.JalroVik;

final class BlinkRunnable5 implements Runnable {
    final Audio160070 activity;

    BlinkRunnable5(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeShown) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            // Each run flips timeShown, so repeated runs alternate the time view between
            // VISIBLE (0) and INVISIBLE (4).
            boolean playback_visibility = activity.timeShown ? false : true;
            activity.timeShown = playback_visibility;
        }
    }
}
