/*
 * Updates the activity's player controls from the audio service's broadcasts, which the activity
 * registers in onStart and unregisters in onStop. Every action is ignored unless isPlayingPlaylist
 * reports that the activity's playlist matches the one the service holds, so events about other
 * playback leave this screen alone. State changes drive the play/pause buttons, the seek bar, the
 * blinking time text and the track title, then refresh the list rows. Position changes move the
 * seek bar, and text and error broadcasts rewrite the title.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160050$AudioServiceReceiver extends BroadcastReceiver{
  final Audio160050 activity;

  public Audio160050$AudioServiceReceiver(Audio160050 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if(activity.isPlayingPlaylist())
    {
      if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
        String stateStr = intent.getStringExtra("com.JalroVik.extra.STATE");
        intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);

        // Enum.valueOf throws for a missing or unknown state string, so the service must send one
        // of the PlayerState names.
        switch(PlayerState.valueOf(stateStr)) {
          case Preparing:
          // A new track is loading: the title comes from the service, the pause button shows, and
          // the bar and time restart at zero.
          if (activity.player != null)
          {
          	activity.setTrackTitle(activity.player.getNowPlayingText());
          }
          activity.updatePlayButtons(true);
          activity.stopTimeBlinking();
          if(activity.seekBar != null)
          {
  		activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;

          case Stopped:
          activity.resetSeekBar();
          activity.updatePlayButtons(false);
          activity.stopTimeBlinking();
          /* Clear the name of the last played track if the audio
             service has been stopped */
          if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
          {
		activity.setTrackTitle("");
          }
          break;

          case Playing:
          activity.updateSeekBar();
          activity.updatePlayButtons(true);
          activity.stopTimeBlinking();
          break;

          case Paused:
          activity.updatePlayButtons(false);
          // Paused keeps the current position and makes the time text blink instead of resetting
          // it.
          activity.startTimeBlinking();
          break;

          default:
          break;
        }

        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
      }
      else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
        if(activity.seekBar != null)
        {
          // The extra is used both as seek bar progress and as the argument to formatTime, so it
          // shares the unit of the maximum that updateSeekBar takes from the duration.
          int pos = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(pos);
          activity.setCurrentTime(Audio160050.formatTime(pos));
        }
      }
      else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String message = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
          // Missing or empty text shows the no-track string; the stopped-player branch below runs
          // only for non-empty text.
          if ((message == null) || (message.length() == 0)) {
              message = activity.getString(R.string.no_track);
          }
          /* Clear the name of the last played track if the audio
             service has been stopped */
          else if(activity.player != null &&
              activity.player.getState() == PlayerState.Stopped &&
              activity.statusText != null &&
              !activity.statusText.equals(activity.getString(R.string.no_track)))
          {
            message = "";
          }

          activity.setTrackTitle(message);
      }
      else if (!"com.JalroVik.broadcast.TRACK_CHANGED".equals(action)
              && "com.JalroVik.broadcast.ERROR".equals(action)) {
          String message = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
          if (message != null) {
              activity.setTrackTitle(message);
          }
      }
    }
  }
}
