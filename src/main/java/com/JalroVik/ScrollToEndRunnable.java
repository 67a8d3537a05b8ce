/*
 * Scrolls the given ScrollView to the vertical offset kept in the activity's trackInfoScrollY,
 * with x fixed at 0, so a stored scroll position is applied again.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable
{
    final ScrollView scrollView;
    final Audio160059 activity;
    
    ScrollToEndRunnable(Audio160059 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
