/*
 * Blinks Audio160068's current-time view by switching it between visible and invisible on every
 * run, using the activity's timeShown flag.
 */
package com.JalroVik;

import android.view.View;

/**
 * Runnable that serves as toggle for caching indicator.
 */
final class VisibilityToggleRunnable implements Runnable {

    final Audio160068 activity;

    VisibilityToggleRunnable(Audio160068 activity) {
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

            // Flipped after being applied, so the following run shows the other state; a null view
            // leaves the flag as is.
            activity.timeShown = !activity.timeShown;

        }

    }

}
