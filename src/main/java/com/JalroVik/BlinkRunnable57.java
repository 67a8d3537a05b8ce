package com.JalroVik;

import android.view.View;

/**
 * Each run shows or hides the time label and flips timeShown, so repeated runs make it blink.
 */
final class BlinkRunnable57
    implements Runnable {
  BlinkRunnable57(Audio160057 audio160057) {
    activity = audio160057;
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

  final Audio160057 activity;
}
