/*
 * Copies the service's playback position to the seek bar and the time label. It reposts itself
 * every second while the service is playing.
 */
package com.JalroVik;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio160061 activity;

    ProgressUpdateRunnable4(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // The repost uses activity.progressUpdater, so whatever that field holds runs
                    // one second later. No repost happens once playback stops or when the service
                    // or seek bar is null.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
