package com.JalroVik;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio160070 activity;

    BlinkRunnable5(Audio160070 activity) {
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
