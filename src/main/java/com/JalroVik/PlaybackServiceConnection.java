/*
 * Binds the audio screen to the playback service. On connect it stores the service, updates the
 * seek bar, starts the time blinking when paused and reconciles playlists: an empty service takes
 * the screen's playlist, while a matching service playlist replaces the screen's own and the
 * adapter's. Disconnect only clears the bound flag.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio160050 audio;
	
	PlaybackServiceConnection(final Audio160050 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		// get service
		audio.player = (AudioService) binder.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.player.getState() == PlayerState.Paused) {
			audio.startTimeBlinking();
		}
		if ((audio.playlist != null) && (audio.player != null)) {
			Playlist serviceList = audio.player.getPlaylist();
			boolean hasServiceList = (serviceList != null)
					&& (serviceList.size() != 0);
			// A null or empty service playlist gets the screen's playlist, then a refresh and the
			// mode.
			if (!hasServiceList) {
				audio.player.setPlaylist(audio.playlist);
				audio.player.refresh();
				audio.player.setMode(Audio160050.getNotificationTarget());
			} else {
				/*
				 * Replace our local ref with the service's.
				 */
				if (audio.playlist.matches(serviceList)) {
					audio.playlist = serviceList;
					audio.player.refresh();
					audio.player
							.setMode(Audio160050.getNotificationTarget());
					Audio160050.getNotificationTarget();
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(serviceList);
				}
			}
			Audio160050.getNotificationTarget();
			// The list view is bound only on the initial load.
			if (audio.initialLoad) {
				audio.bindList(audio.getListView());
			}
		}
		audio.updateModeIcons();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}	
}
