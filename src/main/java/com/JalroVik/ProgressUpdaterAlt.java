package com.JalroVik;

final class ProgressUpdaterAlt implements Runnable {

    final Audio160063 owner;

    ProgressUpdaterAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();
                // -1 means there is no position. The label then shows 0:00 instead of a formatted
                // -1.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(Audio160063.formatTime(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                // This reschedules every second only while playing, so updates stop when playback
                // stops.
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.progressRunnable, 1000);
                }
            } else {
                Audio160063.refreshPlayerState();
            }
        }
    }
}
