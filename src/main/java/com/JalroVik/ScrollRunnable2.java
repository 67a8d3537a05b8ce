/*
 * Restores the track info scroll position by scrolling the given view to the activity's
 * trackInfoScrollY, with the horizontal position fixed at 0.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio160070 activity;
    final ScrollView scrollView;

    ScrollRunnable2(Audio160070 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
