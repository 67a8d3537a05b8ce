/*
 * Updates the playlist screen from playback-service broadcasts, but only while the activity's own
 * playlist is the one the service holds, as checked by isPlaylistPlaying. State broadcasts drive
 * the play and pause buttons, the seek bar, the current-time text and the blinking timer, and then
 * redraw the list so the rows follow the new state. Position broadcasts move the seek bar and time
 * text, while now-playing text and error broadcasts set the track title. It reads and writes the
 * activity's package-visible fields directly, and those fields may be null, so each is checked
 * before use.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio160056$AudioServiceReceiver extends BroadcastReceiver {

	final Audio160056 activity;

	public Audio160056$AudioServiceReceiver(Audio160056 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts arriving while the service holds some other playlist are dropped whole, so
		// playback started from another screen never touches these controls.
		if (activity.isPlaylistPlaying()) {
			if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
				String stateMsg = intent.getStringExtra("com.JalroVik.extra.STATE");
				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws if the STATE extra is missing or is not one of the
				// enum's names, so the sender must always include a valid state.
				switch (PlayerState.valueOf(stateMsg)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The blinker is stopped and the time forced visible here, so a blink cycle
					// left running from a pause cannot leave the time text hidden once playback
					// resumes.
					if (activity.timeBlinker != null) {
						if (activity.currentTimeView != null) {
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null) {
						if (activity.currentTimeView != null) {
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
						// While paused the blinker keeps running until a Preparing, Playing or
						// Stopped broadcast stops it again.
						activity.timeBlinker.start();
					}
					break;
				case Stopped:
					// Stopped can arrive before refreshSeekBar has ever looked the bar up, so it
					// is found here to reset it to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
						if (activity.currentTimeView != null) {
							activity.timeBlinker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.statusText != null) {
						// The title is blanked only when it is not already the no-track
						// placeholder, so that placeholder stays on screen after a stop.
						if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
							activity.setTrackTitle("");
						}
					}
					break;
				}

				// Every state change redraws the rows so the adapter can mark the current track
				// with its new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar's maximum, which
					// refreshSeekBar sets to the service duration; a missing extra counts as 0.
					int currentPosition = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					String currentTime = TimeFormatter.format(currentPosition);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track placeholder, and non-empty text while the
				// service is stopped is blanked unless the placeholder is already shown, which
				// matches the Stopped case above.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null) {
							if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
