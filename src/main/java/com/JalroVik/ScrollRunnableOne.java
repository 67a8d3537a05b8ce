/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x fixed at 0; the
 * value is read when run, not when constructed.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollRunnableOne implements Runnable {
    final ScrollView scrollView;
    final Audio160074 activity;

    ScrollRunnableOne(final Audio160074 audio160074, final ScrollView scrollView) {
        this.activity = audio160074;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
