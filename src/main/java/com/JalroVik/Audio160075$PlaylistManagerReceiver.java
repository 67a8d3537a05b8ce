/*
 * Applies playlist-manager broadcasts to the player activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and given the repeat and shuffle modes stored
 * in preferences. It is then synced to the playback service and shown in the list. A failed load
 * starts an expansion instead. Loaded lists are saved again and may restart the paused-time blink,
 * while an expansion or an expansion error ends the refresh progress indicator.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160075$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio160075 activity;

	public Audio160075$PlaylistManagerReceiver(Audio160075 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean active = false;
		Audio160075 activity = this.activity;
		if ("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced. The service counts as
			// following this screen when it has no playlist or its playlist matches the old one,
			// and only then is it handed the new list below.
			active
				= activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored preference modes override whatever repeat mode and play order the loaded
			// list carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist cloneList = Audio160075_PlaylistManager.getCurrentPlaylist();
			if (cloneList != null) {
				activity.playlist = cloneList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				activity.updateIndicators();
				// Saving republishes the list as the manager's current playlist and rewrites the
				// JSON file, now with the preference modes applied.
				activity.savePlaylist();
				if (active) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null
					&& activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		}
		else if ("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved list to load, expandPlaylist asks the manager to rebuild the list from
			// the bundled resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			active
				= activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist cloneList = Audio160075_PlaylistManager.getCurrentPlaylist();
			if (cloneList != null) {
				activity.playlist = cloneList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				activity.updateIndicators();
				if (active) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// This runs whether or not a playlist was produced, so the spinner started by
			// expandPlaylist is cleared in either outcome of this broadcast.
			activity.hideRefreshProgressIndicator();
		}
		else if ("com.JalroVik.Audio160075.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING changes anything, and other statuses are ignored; valueOf
				// throws if the extra is not a PlaylistStatus name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
