package com.JalroVik;

/**
 * Worker runnable for updating our seek bar progress.
 */
final class ProgressUpdater3 implements Runnable
{
    final Audio160072 audio;

    ProgressUpdater3(Audio160072 activity)
    {
        audio = activity;
    }

    public void run()
    {
        // ensure audio service is valid
        if (audio.audioService != null)
        {
            // ensure that the seekbar is initialized properly
            if (audio.seekBar != null)
            {
                int time = audio.audioService.getPosition();
                // -1 means no position. The bar still receives -1, and the label shows 0:00
                // instead of a formatted value.
                if (time != -1)
                {
                    audio.seekBar.setProgress(time);
                    audio.setCurrentTime(Audio160072.formatTime(time));
                }
                else
                {
                    audio.seekBar.setProgress(time);
                    audio.setCurrentTime("0:00");
                }

                // Reschedules itself once per second only while playing; after a pause or stop the
                // loop ends until it is posted again.
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
            else
            {
                // seekbar not created yet
            }
        }
    }
}
