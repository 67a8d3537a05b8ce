/*
 * Refreshes Audio160068's seek bar and current-time label from the player position. It posts the
 * activity's progressRunnable again after one second for as long as the service is playing.
 */
package com.JalroVik;

/**
 * Serves as ticker when playing playback service.
 */
final class PlaybackTickRunnable implements Runnable {

    final Audio160068 activity;

    PlaybackTickRunnable(Audio160068 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.audioService != null) {

            if (activity.seekBar != null) {

                int position = activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar as is, while the label shows 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
                else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // continue when playing
                if (activity.audioService.isPlaying()) {
                    // The chain stops as soon as the service is not playing and resumes only when
                    // the runnable is posted again.
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }

            }

        }

    }

}
