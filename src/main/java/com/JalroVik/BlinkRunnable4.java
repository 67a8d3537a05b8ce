/*
 * Toggles Audio160067's current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the time label blink.
 */
package com.JalroVik;

import android.view.View;

/**
 * Runnable that blinks status icons.
 */
final class BlinkRunnable4 implements Runnable {

    final Audio160067 activity;

    BlinkRunnable4(Audio160067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.timeCurrentView != null) {
            if (activity.timeShown) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so the next run shows the opposite state. With a
            // null view the flag is left unchanged.
            activity.timeShown = !activity.timeShown;
        }

    }

}
