package com.JalroVik;

import android.view.View;

final class VisibilityBlinkerAlt implements Runnable {

    final Audio160063 owner;

    VisibilityBlinkerAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    /**
     * Each run flips the current-time label; mTimeShown holds which way the next run goes, so
     * repeated runs blink it.
     */
    @Override
    public final void run() {
        if (owner.mCurrentTimeView != null) {
            // 0 is VISIBLE, 4 is INVISIBLE
            if (owner.mTimeShown) {
                owner.mCurrentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.mCurrentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.mTimeShown = !owner.mTimeShown;
        }
    }
}
