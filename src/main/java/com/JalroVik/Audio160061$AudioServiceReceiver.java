/*
 * Turns playback broadcasts from the audio service into updates of the list activity passed to the
 * constructor. Each broadcast is first filtered by isPlayingThisPlaylist, then dispatched on its
 * action. State changes switch the play/pause buttons, time blinking, seek bar and title, then
 * redraw the list. Position changes move the seek bar and current-time label, now-playing text and
 * error messages go to the title, and track changes do nothing. The activity's audioService,
 * seekBar and statusText are read directly and null-checked, because seekBar is cleared in onStop
 * and the service may not be bound yet.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160061$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every handled action reads or updates this activity's fields and
	 * methods.
	 */
	final Audio160061 activity;
	
	public
	Audio160061$AudioServiceReceiver(Audio160061 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The whole broadcast is dropped unless the service's playlist matches the activity's, so
		// the controls never show another playlist's state.
		boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
		if (playingThisPlaylist) {
			if ("com.JalroVik.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName = intent.getStringExtra(
						"com.JalroVik.extra.STATE");
				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant, and NullPointerException when the STATE extra is missing.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
					case Playing: {
						activity.refreshPlaybackControls();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
					}
					// A new track is loading: the title is taken from the service, and both the
					// seek bar and the current time restart at zero.
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(
									activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);	
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					}
					// Paused keeps the position on screen but makes the current-time label blink
					// through timeBlinker.
					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						// The title is blanked unless it already shows the no_track placeholder,
						// so that placeholder stays visible after a stop.
						if (activity.statusText != null && 
								!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					default:
						break;
				}
				// The adapter is told to re-read the playlist after any state change, including
				// ones the switch ignores.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.JalroVik.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra(
							"com.JalroVik.extra.SEEK_POSITION",
							0);
					// The same value sets the seek bar progress and, formatted by TimeFormatter,
					// the current-time label; its scale matches the seek bar max that
					// refreshPlaybackControls takes from getDuration.
					activity.seekBar.setProgress(pos);
					activity.setTimeCurrent(TimeFormatter.format(pos));
				}
			} else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra(
						"com.JalroVik.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Non-empty text is replaced by an empty
				// title when the service reports Stopped and the title is not already the no_track
				// placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Stopped) {
							if (activity.statusText != null && 
									!activity.statusText.equals(
									activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.JalroVik.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.JalroVik.broadcast.ERROR"
					.equals(action)) {
				String text = intent.getStringExtra(
						"com.JalroVik.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}	
		}
	}
}
