/*
 * Receives the audio service's broadcasts and mirrors them into the activity's track title,
 * play/pause buttons, seek bar, time label and list, but only while the activity reports that it
 * is playing its playlist. Broadcasts are told apart by their action string: state change, seek
 * position, now-playing text and error message.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160066$AudioServiceReceiver extends BroadcastReceiver {
	final Audio160066 activity;

	public Audio160066$AudioServiceReceiver(Audio160066 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Audio160066 activity = this.activity;
		// Every broadcast is ignored unless the activity is playing its playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.JalroVik.extra.STATE");
				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws for a missing or unknown name, so the extra must carry an
				// exact PlayerState name.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Pausing starts the time label blinking; each other handled state stops
						// it.
						activity.startTimeBlinking();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						// On stop the title is blanked unless it already shows the no-track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Redrawn after every state broadcast so the rows can show the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent(TimeFormatter.format(progress));
				}
			}
			else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText
					= intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; non-empty text is blanked while
				// the player is stopped, matching the Stopped case above.
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				activity.setTrackTitle(statusText);
			}
			else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (status != null) {
					activity.setTrackTitle(status);
				}
			}
		}
	}
}
