/*
 * Connects the Audio160055 screen to the playback service. It keeps the service in mBoundService,
 * sets mIsBound, refreshes the seek bar, starts time blinking while paused, matches the playlists
 * and finally updates the indicators. Disconnecting only clears mIsBound.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection55 implements ServiceConnection {
	final Audio160055 audio;
	
	AudioServiceConnection55(final Audio160055 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		// get service
		audio.mBoundService = (AudioService) binder.getService();
		audio.mIsBound = true;
		audio.updateSeekBar();
		if (audio.mBoundService.getState() == PlayerState.Paused) {
			audio.startTimeBlinking();
		}
		if ((audio.playlist != null) && (audio.mBoundService != null)) {
			Playlist serviceList = audio.mBoundService.getPlaylist();
			boolean hasServiceList = (serviceList != null)
					&& (serviceList.size() != 0);
			if (!hasServiceList) {
				audio.mBoundService.setPlaylist(audio.playlist);
				audio.mBoundService.refresh();
				audio.mBoundService.setMode(Audio160055.class.getName());
			} else {
				/*
				 * Replace our local ref with the service's.
				 */
				if (audio.playlist.matches(serviceList)) {
					audio.playlist = serviceList;
					audio.mBoundService.refresh();
					audio.mBoundService
							.setMode(Audio160055.class.getName());
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(serviceList);
				}
			}
			// This is called on every connect while initialLoad is set, even when no list was
			// swapped.
			if (audio.initialLoad) {
				audio.refreshList(audio.getListView());
			}
		}
		audio.updateIndicators();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.mIsBound = false;
	}	
}
