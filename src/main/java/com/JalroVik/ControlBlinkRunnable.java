package com.JalroVik;

import android.view.View;

final class ControlBlinkRunnable implements Runnable {
    final Audio160061 activity;

    ControlBlinkRunnable(Audio160061 listener) {
        this.activity = listener;
    }

    /**
     * Each run shows the view if timeShown is set, hides it otherwise, then flips the flag,
     * so repeated runs blink it. A null view means no flip.
     */
    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShown) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeShown = !this.activity.timeShown;
        }
    }
}
