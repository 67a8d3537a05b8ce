/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with the horizontal
 * offset kept at 0.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio160060 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio160060 listener, ScrollView scrollView) {
        this.activity = listener;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
