/*
 * Reacts to seek bar changes in Audio160057. When the user moved the bar (flag true) and a service
 * is bound, the time label follows it, and the service seeks only while isPlayingPlaylist() holds;
 * other updates do nothing.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class ProgressSeekListener57
    implements android.widget.SeekBar.OnSeekBarChangeListener {
  ProgressSeekListener57(Audio160057 audio160057) {
    activity = audio160057;
  }

  @Override
  public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
    if (flag && activity.audioService != null) {
      if (activity.isPlayingPlaylist())
        activity.audioService.seekTo(i);
      activity.setCurrentTime(TimeFormatter.format(i));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekbar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekbar) {
  }

  final Audio160057 activity;
}
