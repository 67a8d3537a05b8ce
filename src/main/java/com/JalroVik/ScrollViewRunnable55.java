/*
 * Scrolls the given ScrollView vertically to the activity's saved trackInfoScrollY, keeping the
 * horizontal position at 0; a saved value of 0 puts it at the top.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollViewRunnable55
    implements Runnable {
  ScrollViewRunnable55(Audio160055 audio160055, ScrollView scrollview) {
    activity = audio160055;
    scrollView = scrollview;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final Audio160055 activity;
  final ScrollView scrollView;
}
