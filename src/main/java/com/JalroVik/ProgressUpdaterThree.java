/*
 * Copies the service's playback position into the seek bar and the current-time label. It then
 * reposts activity.progressRunnable one second later only while playing, so the updates stop once
 * playback stops.
 */
package com.JalroVik;

final class ProgressUpdaterThree implements Runnable {
    final Audio160076 activity;

    ProgressUpdaterThree(final Audio160076 audio160076) {
        this.activity = audio160076;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00, yet the seek bar still receives -1 as its progress.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
