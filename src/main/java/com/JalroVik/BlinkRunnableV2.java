package com.JalroVik;

import android.view.View;

final class BlinkRunnableV2 implements Runnable {
    final Audio160071 activity;

    BlinkRunnableV2(Audio160071 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeShown) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Each run flips timeShown, so repeated runs alternate the time view between
            // VISIBLE and INVISIBLE.
            activity.timeShown = !activity.timeShown;
        }
    }
}
