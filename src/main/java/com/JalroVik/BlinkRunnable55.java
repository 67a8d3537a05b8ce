package com.JalroVik;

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
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its space while hidden.
      if (activity.timeShown)
        activity.currentTimeView.setVisibility(0);
      else
        activity.currentTimeView.setVisibility(4);
      Audio160056 audio160056 = activity;
      boolean flag;
      if (!activity.timeShown)
        flag = true;
      else
        flag = false;
      audio160056.timeShown = flag;
    }
  }

  final Audio160056 activity;
}
