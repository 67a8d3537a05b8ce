/*
 * Updates Audio160071's seek bar and current-time label from the audio service's position, then
 * posts activity.progressUpdater again after 1000 ms while the service is playing.
 */
package com.JalroVik;

final class ProgressRunnableV2 implements Runnable {
    final Audio160071 activity;

    ProgressRunnableV2(Audio160071 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int service_progress = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted, while the seek bar
                // still receives -1.
                if (service_progress != -1) {
                    activity.seekBar.setProgress(service_progress);
                    activity.setCurrentTime(Audio160071.formatTime(service_progress));
                } else {
                    activity.seekBar.setProgress(service_progress);
                    activity.setCurrentTime("0:00");
                }
                // Once playback stops no further update is posted, so the cycle ends until
                // something posts it again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}
