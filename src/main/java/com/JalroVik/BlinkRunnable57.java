package com.JalroVik;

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
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its space while hidden.
      if (activity.timeShown)
        activity.currentTimeView.setVisibility(0);
      else
        activity.currentTimeView.setVisibility(4);
      Audio160057 audio160057 = activity;
      boolean flag;
      if (!activity.timeShown)
        flag = true;
      else
        flag = false;
      audio160057.timeShown = flag;
    }
  }

  final Audio160057 activity;
}
