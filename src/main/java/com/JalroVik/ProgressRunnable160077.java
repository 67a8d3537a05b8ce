/*
 * Copies the player's current position into the seek bar and the current-time label, and re-posts
 * itself while playback runs. It does nothing unless both the player service and the seek bar
 * exist.
 */
package com.JalroVik;

final class ProgressRunnable160077 implements Runnable {
    final Audio160077 audio;
    
    ProgressRunnable160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                
                // A position of -1 still reaches the seek bar, which clamps it to its range, while
                // the label shows 0:00; any other value is formatted by TimeFormatter.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    final String timeCode = TimeFormatter.format(position);
                    this.audio.setTimeCurrent(timeCode);
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent("0:00");
                }
                
                // Keep updating once a second while playing.
                if (this.audio.audioService.isPlaying()) {
                    final long delay = 1000L;
                    
                    // This reposts the activity's progressRunnable. Once playback stops, no further
                    // update is queued.
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, delay);
                }
            }
        }
    }
}
