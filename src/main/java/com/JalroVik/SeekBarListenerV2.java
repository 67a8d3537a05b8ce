/*
 * Turns user drags on Audio160071's seek bar into seeks on the audio service and keeps the
 * current-time label in step with the drag.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio160071 activity;

    SeekBarListenerV2(Audio160071 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so only user drags
        // can seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaybackHere()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when isPlaybackHere is false and no seek is made.
            activity.setCurrentTime(Audio160071.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
