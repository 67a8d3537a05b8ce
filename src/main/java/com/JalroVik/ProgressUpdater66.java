/*
 * Sets the seek bar and the current time text from the service's position. While playback goes on,
 * it posts the activity's progress runnable again one second later. The loop stops once playback
 * stops or the service or seek bar is null.
 */
package com.JalroVik;

final class ProgressUpdater66 implements Runnable {
    final Audio160066 activity;

    ProgressUpdater66(final Audio160066 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(TimeFormatter.format(position));
                }
                else {
                    // A position of -1 still goes to the seek bar, but the text shows 0:00.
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
