package com.JalroVik;

// This callback is used to update the progress bar position as audio is played.

final class ProgressUpdateTask53 implements Runnable {

    ProgressUpdateTask53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentPosition = audio.audioService.getPosition();
                // -1 means there is no position. The bar is set to -1 and the label shows 0:00.
                if (currentPosition != -1) {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setTimeCurrent(Audio160053.formatTime(currentPosition));
                } else {
                    audio.seekBar.setProgress(currentPosition);
                    audio.setTimeCurrent("0:00");
                }

                // If the playback is still going, update the seek bar position after 1 second.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekTicker, 1000L);
            }
        }
    }

    final Audio160053 audio;
}
