package com.JalroVik;

// Action taken every second during playback to update progress indicator.
final class ProgressUpdaterV2 implements Runnable {
    ProgressUpdaterV2(Audio160074 audio) {
        this.audio = audio;
    }



    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();

                // A position of -1 gets a fixed 0:00 label instead of being formatted.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                // Reposts itself only while playing, so the one-second loop ends on pause or stop
                // and needs a fresh post to restart. A null seek bar also ends it.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);  // Keep the progress indicator in synch with the playback position
            }
        }
    }


    final Audio160074 audio;
}
