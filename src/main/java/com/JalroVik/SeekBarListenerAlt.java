package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio160063 owner;

    SeekBarListenerAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user act here. setProgress calls from the progress updater also arrive
        // and must not seek the player.
        if (fromUser) {
            if (owner.audioService != null) {
                // The time label follows the thumb even when no playlist is playing. In that case
                // the player is left alone.
                if (owner.isPlayingPlaylist()) {
                    owner.audioService.seekTo(progress);
                }
                owner.setCurrentTime(Audio160063.formatTime(progress));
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
