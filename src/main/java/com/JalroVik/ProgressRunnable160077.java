package com.JalroVik;

final class ProgressRunnable160077 implements Runnable {
    final Audio160077 audio;
    
    ProgressRunnable160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void run() {
        if (this.audio.playerService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.playerService.getPosition();
                
                // A position of -1 means none is available. The bar still gets -1 and the time
                // shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    final String timeCode = Audio160077.formatTime(position);
                    this.audio.setTimeCode(timeCode);
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCode("0:00");
                }
                
                // Keep updating once a second while playing.
                if (this.audio.playerService.isPlaying()) {
                    final long delay = 1000L;
                    
                    // This reposts the activity's progressUpdater. Once playback stops, no further
                    // update is queued.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, delay);
                }
            }
            else {
                Audio160077.getLogTag();
            }
        }
    }
}
