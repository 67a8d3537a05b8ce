/*
 * Scrolls a scroll view to x 0 and the vertical offset stored in Audio160066's infoScrollY.
 */
package com.JalroVik;

import android.widget.ScrollView;

/**
 * Restores the stored scroll position of a scroll view.
 */
final class ScrollToBottomRunnable implements Runnable {

    final Audio160066 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio160066 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override public final void run() {
        // The offset is read when run, not when built, so the latest stored value is used.
        scrollView.scrollTo(0, activity.infoScrollY);
    }

}
