/*
 * Moves the given ScrollView to x 0 and y trackInfoScrollY from Audio160056, so a value of 0 shows
 * the top of the content.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollViewRunnable56
    implements Runnable {
  ScrollViewRunnable56(Audio160056 audio160056, ScrollView scrollview) {
    activity = audio160056;
    scrollView = scrollview;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final Audio160056 activity;
  final ScrollView scrollView;
}
