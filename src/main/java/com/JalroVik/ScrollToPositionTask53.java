package com.JalroVik;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view.

final class ScrollToPositionTask53 implements Runnable {

    /**
     * Reads trackInfoScrollY when it runs, not when it is built. The horizontal offset is always
     * 0.
     */
    ScrollToPositionTask53(Audio160053 activity, ScrollView sv) {
        audio = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio160053 audio;
    final ScrollView scrollView;
}
