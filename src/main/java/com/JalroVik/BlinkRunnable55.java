package com.JalroVik;

import android.view.View;

/**
 * Each run shows or hides the time label and flips timeShown, so repeated runs make it blink.
 */
final class BlinkRunnable55
    implements Runnable {
  BlinkRunnable55(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void run() {
    if (activity.currentTimeView != null) {
      // INVISIBLE keeps the label's space while hidden.
      if (activity.timeShown)
        activity.currentTimeView.setVisibility(View.VISIBLE);
      else
        activity.currentTimeView.setVisibility(View.INVISIBLE);
      activity.timeShown = !activity.timeShown;
    }
  }

  final Audio160056 activity;
}
