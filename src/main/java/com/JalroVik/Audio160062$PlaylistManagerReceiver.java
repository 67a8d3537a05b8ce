/*
 * Applies the playlist manager's answers to the list activity. A loaded or expanded playlist
 * replaces activity.playlist, gets the stored repeat and shuffle modes, is passed to the service
 * through syncServicePlaylist and redraws the list and mode icons; only the loaded path saves it
 * back. A failed load falls back to expanding from resources, and an expansion result or expansion
 * error ends the progress spinner.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160062$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio160062 activity;

	public Audio160062$PlaylistManagerReceiver(Audio160062 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only when a service is set and its playlist is null or matches the activity's
		// current list; then the new list is also pushed straight into the service. It is decided
		// before the swap, so it compares against the old list.
		boolean syncWithinService = true;
		String action = intent.getAction();
		if ("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncWithinService = false;
			}
			// Modes are read from preferences before the swap and reapplied, so the user's stored
			// choice wins over whatever the new object holds.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio160062_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIcons();
				activity.savePlaylist();
				// audioService is non-null here, since a null service makes syncWithinService
				// false.
				if (syncWithinService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		} else if ("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncWithinService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist localPlaylist = Audio160062_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null) {
				activity.playlist = localPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIcons();
				if (syncWithinService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			activity.hideProgress();
		} else if (!"com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.JalroVik.Audio160062.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED is filtered out above. valueOf throws on an unknown status name; only
			// ERROR_EXPANDING reacts, by hiding the spinner.
			String status = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
