/*
 * Moves the given ScrollView to the vertical offset held in the activity's trackInfoScrollY, with
 * x fixed at 0, so the track info view reopens at that position.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
    final ScrollView scrollView;
    final Audio160058 activity;
    
    ScrollToPositionRunnable3(Audio160058 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
