/*
 * Applies the results of the playlist manager service to the activity passed to the constructor.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's current playlist, reapply the
 * activity's stored repeat and shuffle modes, pass it to the audio service, rebind the list and
 * redraw the mode indicators. LOADED also saves the playlist, refreshes the playback controls and
 * restarts time blinking when paused, while EXPANDED hides the refresh progress.
 * PLAYLIST_NOT_LOADED starts an expand request, and an ERROR carrying ERROR_EXPANDING hides the
 * progress.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160061$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio160061 activity;
	
	public
	Audio160061$PlaylistManagerReceiver(Audio160061 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	RepeatMode repeatMode;
    	PlayOrder shuffleMode;
		Playlist newPlaylist;
		
		if ("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Whether the service should be handed the new playlist.
			boolean playlistDisplayed = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Modes come from shared preferences, so the playlist the manager returns cannot
			// override the user's shuffle and repeat choice.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			newPlaylist = Audio160061_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves activity.playlist untouched and skips every update,
			// including saving.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				// On the first load after a fresh create this may also start track 0, through the
				// initialLoad check in bindPlaylistAdapter.
				activity.bindPlaylistAdapter(activity.getListView());
				activity.updateIndicators();
				activity.savePlaylist();
				// playlistDisplayed was computed before activity.playlist was replaced, so it
				// compares the service's playlist with the old one.
				if (playlistDisplayed) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackControls();
				// refreshPlaybackControls does not start blinking itself, so a service paused on
				// this playlist needs it restarted here.
				if (activity.audioService != null && 
						activity.isPlayingThisPlaylist() && activity.audioService.getState()
						== PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		} else if ("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A missing or stale saved playlist falls back to building it again through an expand
			// request.
			activity.expandPlaylist();
		} else if ("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playlistDisplayed = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			newPlaylist = Audio160061_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindPlaylistAdapter(activity.getListView());
				activity.updateIndicators();
				if (playlistDisplayed) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The progress is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
		} else if (!"com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.JalroVik.Audio160061.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String value = intent
					.getStringExtra(
					"com.JalroVik.PlaylistManager.extra.STATUS");
			if (value != null) {
				// valueOf throws IllegalArgumentException when the status name is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(value);
				switch (status) {
					// ERROR_EXPANDING is the only status with an effect: it removes the progress
					// view that expandPlaylist put on the refresh menu item.
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}	
}
