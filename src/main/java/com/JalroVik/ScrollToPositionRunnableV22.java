package com.JalroVik;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with the horizontal offset
 * fixed at 0, each time it runs.
 */
final class ScrollToPositionRunnableV22 implements Runnable
{
    final Audio160072 audio;
    final ScrollView view;

    ScrollToPositionRunnableV22(Audio160072 activity, ScrollView scrollView)
    {
        audio = activity;
        view = scrollView;
    }

    public void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
