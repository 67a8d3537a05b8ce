/*
 * Restores the vertical scroll of the given ScrollView from Audio160061's trackInfoScrollY, with x
 * kept at 0.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable {
    final Audio160061 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableV2(Audio160061 listener, ScrollView scrollView) {
        this.activity = listener;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
