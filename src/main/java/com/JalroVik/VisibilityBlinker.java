package com.JalroVik;

import android.view.View;

final class VisibilityBlinker implements Runnable {

    final Audio160062 owner;

    VisibilityBlinker(Audio160062 audio160062) {
        owner = audio160062;
    }

    /**
     * Each run flips the current-time label; timeShown holds which way the next run goes, so
     * repeated runs blink it.
     */
    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
            // 0 is VISIBLE, 4 is INVISIBLE
            if (owner.timeShown) {
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            owner.timeShown = !owner.timeShown;
        }
    }
}
