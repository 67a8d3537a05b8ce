/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * shared timeShown flag. It does nothing while the view is null and never reposts itself.
 */
package com.JalroVik;

import android.view.View;

final class BlinkRunnableThree implements Runnable {
    final Audio160076 activity;

    BlinkRunnableThree(final Audio160076 audio160076) {
        this.activity = audio160076;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShown) {
                // Each run flips once.
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeShown = !this.activity.timeShown;
        }
    }
}
