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
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.timeBlinker.start();
		}
		// set the playlist of the service if audio list is set
		if (audio.playlist != null && audio.audioService != null) {
			Playlist serviceList = audio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by this list and the current track
			// index.
			if (serviceList == null || serviceList.size() == 0) {
				// service doesn't have a list, set it to the audio's list
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setMode(Audio160058.class.getName());
			} else {
				// service has a list, check if it's the same
				if (audio.playlist.matches(serviceList)) {
					// use the service's list
					audio.playlist = serviceList;
					audio.audioService.refresh();
					audio.audioService.setMode(Audio160058.class.getName());
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}
			// The list is bound again only while initialLoad is set, which also resets the flag.
			if (audio.initialLoad) {
				audio.updateList(audio.getListView());
			}
		}
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// audioService is kept; only serviceBound is cleared.
		audio.serviceBound = false;
	}
}
