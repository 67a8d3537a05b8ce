/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded list replaces
 * the activity's playlist and keeps the repeat and shuffle modes read just before the swap. It is
 * then passed to the service and redisplayed, and a loaded list is also saved back. A failed load
 * starts an expansion, whose result comes back through this same receiver. Expansion results and
 * expansion errors hide the progress indicator.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160055$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio160055 activity;

	public Audio160055$PlaylistManagerReceiver(Audio160055 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Cleared when no service is bound, or when the service holds a list that does not match
		// the activity's current one. The check runs before activity.playlist is replaced, so the
		// old list is what gets compared.
		boolean queuePlaylist = true;

		final String action = intent.getAction();

		if ("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// queue the loaded list only if the service has no list or the
			// same one
			if (activity.mBoundService == null
					|| activity.mBoundService.getPlaylist() != null
					&& !activity.mBoundService.getPlaylist().matches(
							activity.playlist)) {
				queuePlaylist = false;
			}

			// remember what we were doing first
			final RepeatMode repeatMode = activity.getRepeatMode();

			// Read before the swap because getRepeatMode and getShuffleMode can fall back to the
			// activity's playlist, which the loaded list is about to replace.
			final PlayOrder playOrder = activity.getShuffleMode();

			// and what loaded
			Playlist loadedPlaylist = Audio160055_PlaylistManager
					.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.updateServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateIndicators();

				activity.savePlaylist();

				if (queuePlaylist) {
					activity.mBoundService.setPlaylist(activity.playlist);
					activity.mBoundService.refresh();
				}

				activity.updateSeekBar();

				// Same as the paused case in the state receiver, so a paused track's time blinks
				// again after the list reloads.
				if (activity.mBoundService != null
						&& activity.isPlayingPlaylist()
						&& activity.mBoundService.getState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}

		} else if ("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();

		} else if ("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			if (activity.mBoundService == null
					|| activity.mBoundService.getPlaylist() != null
					&& !activity.mBoundService.getPlaylist().matches(
							activity.playlist)) {
				queuePlaylist = false;
			}

			// remember what we were doing first
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			// and what loaded
			Playlist loadedPlaylist = Audio160055_PlaylistManager
					.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.updateServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateIndicators();

				if (queuePlaylist) {
					activity.mBoundService.setPlaylist(activity.playlist);
					activity.mBoundService.refresh();
				}
			}

			// Runs even when no expanded list is available, so the indicator does not stay on
			// after an expansion result.
			activity.hideProgress();

		} else if (!"com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.JalroVik.Audio160055.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusText = intent
					.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus listStatus = PlaylistStatus
						.valueOf(statusText);

				// Only an expansion error hides the progress; valueOf throws on a status string
				// that names no PlaylistStatus.
				switch (listStatus) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
