/*
 * Updates the owning activity's controls from the audio service's playback broadcasts, but only
 * while the activity's playlist matches the one the service is playing. A state change sets the
 * play/pause buttons, the seek bar, the time labels and the blinking time indicator for Preparing,
 * Stopped, Playing or Paused, then redraws the list. A position change moves the seek bar, and
 * now-playing text or an error message replaces the track title. It reads and writes the
 * activity's package-visible fields directly; the activity registers it in onStart and unregisters
 * it in onStop.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio160060$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views, fields and service reference every branch uses; set once by the
     * constructor.
     */
    final Audio160060 activity;

    public Audio160060$AudioServiceReceiver(Audio160060 player) {
      super();
      activity = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts that arrive while another playlist is playing are ignored, so this screen does
      // not show that playlist's progress.
      if (activity.isPlayingPlaylist()) {
        if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
          String state = intent.getStringExtra("com.JalroVik.extra.STATE");
          intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
          // Enum.valueOf throws if the STATE extra is missing or is not a PlayerState name.
          switch (PlayerState.valueOf(state)) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            // Passing true shows the pause button during preparation; updatePlayPauseButtons still
            // requires isPlayingPlaylist.
            activity.updatePlayPauseButtons(true);
            // Stopping the blinker and forcing the time label visible undoes the blinking that the
            // Paused case starts; Stopped and Playing do the same.
            if (activity.timeBlinker != null && activity.timeCurrentView != null) {
              activity.timeBlinker.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;
          case Stopped:
            // The seek bar is looked up again because onStop drops the reference.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            activity.updatePlayPauseButtons(false);
            if (activity.timeBlinker != null && activity.timeCurrentView != null) {
              activity.timeBlinker.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.statusText != null) {
              // Clear the track label unless it already shows "no track"
              if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
            }
            break;
          case Playing:
            // Initialize the seek bar
            activity.refreshSeekBar();
            activity.updatePlayPauseButtons(true);
            if (activity.timeBlinker != null && activity.timeCurrentView != null) {
              activity.timeBlinker.stop();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            // A paused player blinks the current time until another state stops it.
            if (activity.timeBlinker != null) {
              activity.timeBlinker.start();
            }
            break;
          default:
            break;
          }
          // The list is redrawn after each handled state change so the rows can show the new
          // player state.
          BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            // The position sets both the seek bar progress and the formatted time label, so it
            // must use the same unit as the maximum that refreshSeekBar takes from getDuration.
            int seekPosition = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPosition);
            activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
          }
        } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlaying = null;
          nowPlaying = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
          // A missing or empty text shows the "no track" string instead.
          if (nowPlaying == null || nowPlaying.length() == 0) {
            nowPlaying = activity.getString(R.string.no_track);
          } else {
            if (activity.audioService != null) {
              PlayerState state = activity.audioService.getState();
              if (state == PlayerState.Stopped) {
                if (activity.statusText != null) {
                  // A stopped player shows no text unless it already shows "no track"
                  if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                  }
                }
              }
            }
          }
          activity.setTrackTitle(nowPlaying);
        } else if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action)) {
          // Track changes need no handling here
        } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            activity.setTrackTitle(errorMessage);
          }
        }
      }
    }
}
