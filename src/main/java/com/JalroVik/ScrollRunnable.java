/*
 * Scrolls the given view vertically to the owner's saved trackInfoScrollY, keeping x at 0,
 * whenever it is run.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Audio160062 owner;
    final ScrollView scrollView;

    ScrollRunnable(Audio160062 audio160062, ScrollView scrollView2) {
        owner = audio160062;
        scrollView = scrollView2;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
