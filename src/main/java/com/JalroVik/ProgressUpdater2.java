/*
 * Moves the seek bar and current-time label to the playback position, then reposts itself every
 * second while the service is playing. It stops once playback stops or the service or seek bar is
 * null.
 */
package com.JalroVik;

final class ProgressUpdater2 implements Runnable {

    final Audio160062 owner;

    ProgressUpdater2(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted, while the bar still
                // gets the raw value.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.seekBarUpdater, 1000);
                }
            }
        }
    }
}
