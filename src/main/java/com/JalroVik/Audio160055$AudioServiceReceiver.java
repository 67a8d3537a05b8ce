/*
 * Turns playback service broadcasts into updates of the activity's player controls, title and
 * list. Every broadcast is dropped unless the activity's playlist matches the service's. A state
 * change sets the buttons, seek bar, time display and title for the new state, then redraws the
 * list. Position, now-playing-text and error broadcasts each change one part of the display. It
 * works directly on the activity's package-visible fields, such as mBoundService, seekBar and
 * statusText.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160055$AudioServiceReceiver extends BroadcastReceiver {

	final Audio160055 activity;

	public Audio160055$AudioServiceReceiver(Audio160055 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// only react while this activity's playlist is the one being played
		if (activity.isPlayingPlaylist()) {

			if ("com.JalroVik.broadcast.STATE_CHANGED"
					.equals(action)) {

				final String state = intent
						.getStringExtra("com.JalroVik.extra.STATE");

				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws IllegalArgumentException when the state extra names
				// no constant, and NullPointerException when the extra is absent.
				switch (PlayerState.valueOf(state)) {
				// A new track starts from zero, so progress and time are reset before any position
				// broadcast arrives, while the pause button already shows.
				case Preparing: {
					if (activity.mBoundService != null) {
						activity.setTrackTitle(activity.mBoundService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					activity.showCurrentTime();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");

					break;
				}
				case Stopped: {
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);

					activity.showCurrentTime();

					// A title showing the no-track text is kept; any other title is cleared.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				}
				case Playing: {
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					activity.showCurrentTime();

					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);

					// Only the paused state starts the blink timer; Preparing, Stopped and Playing
					// stop it through showCurrentTime.
					activity.startTimeBlinking();

					break;
				}
				default:
					break;
				}

				// Rows are redrawn after every state broadcast, whatever the state.
				final BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.JalroVik.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					final int progress = intent.getIntExtra(
							"com.JalroVik.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);

					activity.setCurrentTime(TimeFormatter.format(progress));
				}

			} else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				// Empty or missing text becomes the no-track string. Otherwise, if the service is
				// stopped and the shown title is not the no-track text, the title is cleared:
				// "Song" arriving while stopped yields "".
				String trackTitle = intent
						.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");

				// if player returns no song name, use a default
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.mBoundService != null
						&& activity.mBoundService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText
								.equals(activity
										.getString(R.string.no_track))) {
					trackTitle = "";
				}

				activity.setTrackTitle(trackTitle);

			} else if (!"com.JalroVik.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.JalroVik.broadcast.ERROR".equals(action)) {
				final String errorText = intent
						.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");

				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
