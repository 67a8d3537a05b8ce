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
		// The service's binder must be a ServiceBinder, or this cast throws.
		final ServiceBinder binder = (ServiceBinder) service;
		// get service
		audio.audioService = (AudioService) binder.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio160050.checkState();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.enableControls();
		}
		// If the service has no playlist or an empty one, it takes ours and is prepared. If it has
		// one that matches ours, the local reference switches to the service's object so the
		// adapter and the service share it. A non-matching service list is left as it is.
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist serviceList = audio.audioService.getPlaylist();
			boolean hasServiceList = (serviceList != null)
					&& (serviceList.size() != 0);
			if (!hasServiceList) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.prepare();
				audio.audioService.setNotificationTarget(Audio160050.getNotificationTarget());
			} else {
				/*
				 * Replace our local ref with the service's.
				 */
				if (audio.playlist.matches(serviceList)) {
					audio.playlist = serviceList;
					audio.audioService.prepare();
					audio.audioService
							.setNotificationTarget(Audio160050.getNotificationTarget());
					Audio160050.getNotificationTarget();
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(serviceList);
				}
			}
			Audio160050.getNotificationTarget();
			// The initial load runs only once the service is bound and a playlist exists.
			if (audio.initialLoad) {
				audio.startInitialLoad();
				audio.finishInitialLoad();
			}
		}
		// Runs even when there is no local playlist.
		audio.refreshUi();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}	
}
