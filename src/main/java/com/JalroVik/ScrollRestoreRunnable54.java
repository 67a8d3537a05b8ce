package com.JalroVik;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view.

final class ScrollRestoreRunnable54 implements Runnable {

    /**
     * Reads trackInfoScrollY when it runs, not when it is built. The horizontal offset is always
     * 0.
     */
    ScrollRestoreRunnable54(Audio160054 activity, ScrollView sv) {
        audio = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio160054 audio;
    final ScrollView scrollView;
}
