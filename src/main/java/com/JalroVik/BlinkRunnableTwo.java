/*
 * Blinks the current-time view for Audio160075: while timeShown is true the view is made visible,
 * otherwise invisible, and then the flag is inverted so the next run does the opposite.
 */
package com.JalroVik;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {
    final Audio160075 activity;

    BlinkRunnableTwo(final Audio160075 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShown) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeShown = !this.activity.timeShown;
        }
    }
}
