/*
 * Handles binding to the audio service for Audio160052: stores the service, refreshes the seek
 * bar, starts the time blink when playback is paused, reconciles the activity's playlist with the
 * service's, and updates the mode indicators. Disconnection only clears serviceBound.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Audio160052 activity;

	PlayerServiceConnection(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		PlaylistAdapter adapter;
		ServiceBinder binder;
		Playlist playerPlaylist;
		boolean differentPlaylist;

		binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder
				.getService();
		activity.serviceBound = true;

		activity.updateSeekBar();

		// A service that is already paused when bound makes the time label blink right away.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio160052.startTimeBlinking(activity);
		}

		/* set playlist */
		if ((activity.playlist != null) && (activity.audioService != null)) {

			playerPlaylist = activity.audioService.getPlaylist();

			/* check if the service already has a playlist */
			if ((playerPlaylist != null) && (playerPlaylist.size() != 0)) {

				differentPlaylist = activity.playlist
						.matches(playerPlaylist);
				if (differentPlaylist) {
					/* service has a different playlist: adopt it */
					activity.playlist = playerPlaylist;
					// After the playlist changes, refresh() and setMode() are called so the
					// service uses the current play mode.
					activity.audioService.refresh();
					activity.audioService
							.setMode(Audio160052.getPlayMode());

					adapter = (PlaylistAdapter) (activity
							.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(playerPlaylist);
					}

				}

			} else {
				/* service has no playlist: hand it ours */
				activity.audioService
						.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService
						.setMode(Audio160052.getPlayMode());
			}

			// needsRefresh triggers a rebind of the list view only after the playlist has been
			// settled.
			if (activity.needsRefresh) {
				Audio160052.rebindList(activity, activity.getListView());
			}

		}

		Audio160052.refreshModeIndicators(activity);

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
