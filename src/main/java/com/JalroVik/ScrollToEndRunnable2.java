/*
 * Moves a scroll view to x 0 and the vertical offset held in Audio160067's infoScrollY.
 */
package com.JalroVik;

import android.widget.ScrollView;

/**
 * Audio160067 activity scroll position restoring runnable.
 */
final class ScrollToEndRunnable2 implements Runnable {

    final Audio160067 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio160067 activity, ScrollView sv) {
        this.activity = activity;
        this.scrollView = sv;
    }

    @Override public final void run() {
        // Reads infoScrollY at run time; a value of 0 puts the view at the top.
        scrollView.scrollTo(0, activity.infoScrollY);
    }

}
