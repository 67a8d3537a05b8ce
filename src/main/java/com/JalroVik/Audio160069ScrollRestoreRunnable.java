package com.JalroVik;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view.

final class Audio160069ScrollRestoreRunnable implements Runnable {

    /**
     * Reads trackInfoScrollY when it runs, not when it is built. The horizontal offset is always
     * 0.
     */
    Audio160069ScrollRestoreRunnable(Audio160069 activity, ScrollView sv) {
        audio = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio160069 audio;
    final ScrollView scrollView;
}
