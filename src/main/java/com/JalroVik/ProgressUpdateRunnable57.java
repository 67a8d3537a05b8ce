/*
 * Puts the service's current position on the seek bar and time label, and while playing posts
 * progressUpdater again after 1000 ms. A missing service or seek bar skips everything.
 */
package com.JalroVik;

final class ProgressUpdateRunnable57
    implements Runnable {
  ProgressUpdateRunnable57(Audio160057 audio160057) {
    activity = audio160057;
  }

  @Override
  public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int i = activity.audioService.getPosition();
        // -1 is still passed to setProgress, but the label reads 0:00 instead of a formatted time.
        if (i != -1) {
          activity.seekBar.setProgress(i);
          activity.setCurrentTime(TimeFormatter.format(i));
        } else {
          activity.seekBar.setProgress(i);
          activity.setCurrentTime("0:00");
        }
        if (activity.audioService.isPlaying())
          activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
      }
    }
  }

  final Audio160057 activity;
}
