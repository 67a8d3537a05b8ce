package com.JalroVik;

import android.widget.SeekBar;

/**
 * Action taken on a progress seek (track location adjustment) being indicated by the user.
 */
final class ProgressSeekListenerV2 implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListenerV2(Audio160074 audio) {
        this.audio = audio;
    }


    /**
     * Only user drags act here, because setProgress calls from the progress updater also fire this
     * callback with fromUser false.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Set the current track location
        if (fromUser && (audio.audioService != null)) {
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);

            // The time label follows the drag even when another playlist is playing; only the seek
            // is limited to this playlist.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }


    final Audio160074 audio;
}
