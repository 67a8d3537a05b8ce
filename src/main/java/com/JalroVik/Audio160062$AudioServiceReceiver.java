/*
 * Turns the audio service's playback broadcasts into screen updates on the list activity: track
 * title, play and pause buttons, seek bar and elapsed time. Every broadcast is skipped unless
 * isPlayingPlaylist reports that the service holds the activity's own playlist. A state change is
 * decoded from its PlayerState name, and whatever the state it ends with an adapter refresh so the
 * rows redraw.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160062$AudioServiceReceiver extends BroadcastReceiver {
	final Audio160062 activity;

	public Audio160062$AudioServiceReceiver(Audio160062 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.JalroVik.extra.STATE");
				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or names no PlayerState, so
				// senders must always include a valid name.
				switch (PlayerState.valueOf(stateName)) {
					// New track: show its title and the pause button, and rewind the seek bar and
					// clock to zero before position updates arrive.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.stopTimeBlinking();
						// The title is blanked on stop unless it already shows the no-track
						// placeholder, which is kept.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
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
						activity.startTimeBlinking();
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track placeholder; real text is blanked
				// while the service is stopped, matching the Stopped case above.
				if (text != null && text.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if (!"com.JalroVik.broadcast.TRACK_CHANGED".equals(action)
					&& "com.JalroVik.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches here because TRACK_CHANGED is filtered out, and a missing
				// message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
