/*
 * Turns user drags on the seek bar into seeks on mAudioService and updates the time label; changes
 * not made by the user are ignored.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio160063 owner;

    SeekBarListenerAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (owner.mAudioService != null) {
                // Seeking needs isPlayingPlaylist, but the label updates on any user drag while
                // the service is bound.
                if (owner.isPlayingPlaylist()) {
                    owner.mAudioService.seekTo(progress);
                }
                owner.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
