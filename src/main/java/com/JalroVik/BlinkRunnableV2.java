package com.JalroVik;

final class BlinkRunnableV2 implements Runnable {
    final Audio160071 activity;

    BlinkRunnableV2(Audio160071 activity) {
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
