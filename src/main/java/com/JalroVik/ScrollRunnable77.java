/*
 * Scrolls the given ScrollView to the activity's infoScrollY, with x at 0. The offset is read when
 * it runs, not when the runnable is built.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollRunnable77 implements Runnable {
    final ScrollView scrollView;
    final Audio160077 activity;

    ScrollRunnable77(final Audio160077 audio160075, final ScrollView scrollView) {
        this.activity = audio160075;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
