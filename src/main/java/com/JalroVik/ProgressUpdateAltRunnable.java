/*
 * Copies the playback position to the seek bar and the elapsed time label, then reposts the
 * activity's seekUpdater after 1000 ms while the service reports playing. The updates stop on
 * their own once playback stops. Nothing happens without a service or a seek bar.
 */
package com.JalroVik;

final class ProgressUpdateAltRunnable implements Runnable
{
    final Audio160060 activity;
    
    ProgressUpdateAltRunnable(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
        }
    }
}
