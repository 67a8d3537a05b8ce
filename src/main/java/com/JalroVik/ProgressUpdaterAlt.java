/*
 * Moves the seek bar and current-time label to the playback position, then reposts itself after
 * 1000 ms while playing. Any null service or seek bar ends the cycle.
 */
package com.JalroVik;

final class ProgressUpdaterAlt implements Runnable {

    final Audio160063 owner;

    ProgressUpdaterAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void run() {
        if (owner.mAudioService != null) {
            if (owner.mSeekBar != null) {
                int position = owner.mAudioService.getPosition();
                // When the position is -1, the label shows 0:00 instead of a formatted time; the
                // bar receives -1 as given.
                if (position != -1) {
                    owner.mSeekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    owner.mSeekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                if (owner.mAudioService.isPlaying()) {
                    owner.mSeekBar.postDelayed(owner.mUpdateProgress, 1000);
                }
            }
        }
    }
}
