package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
	
	final Audio160058 audio;
	
	PlayerServiceConnection2(Audio160058 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder holding an AudioService, or these casts throw.
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio160058.updateState();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.showPausedState();
		}
		// set the playlist of the service if audio list is set
		if (audio.playlist != null && audio.audioService != null) {
			Playlist serviceList = audio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by this list and the current track
			// index.
			if (serviceList == null || serviceList.size() == 0) {
				// service doesn't have a list, set it to the audio's list
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reload();
				audio.audioService.setPosition(Audio160058.getCurrentTrackIndex());
			} else {
				// service has a list, check if it's the same
				if (audio.playlist.isSameAs(serviceList)) {
					// use the service's list
					audio.playlist = serviceList;
					audio.audioService.reload();
					audio.audioService.setPosition(Audio160058.getCurrentTrackIndex());
					Audio160058.getCurrentTrackIndex();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}
			Audio160058.getCurrentTrackIndex();
			// Repeat and shuffle are restored only while initialLoad is set, then the flag is
			// reset.
			if (audio.initialLoad) {
				audio.restoreRepeatAndShuffle();
				audio.resetInitialLoad();
			}
		}
		audio.updateViews();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// audioService is kept; only serviceBound is cleared.
		audio.serviceBound = false;
	}
}
