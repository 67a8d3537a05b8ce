/*
 * Handles the bind to the audio service. It stores the service, refreshes the progress display and
 * starts the time blink if the service is paused. It then reconciles the activity's playlist with
 * the service's, may start the first track, and finally updates the mode indicators. A disconnect
 * only clears the connected flag.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio160069ServiceConnection implements ServiceConnection {
	final Audio160069 audio;
	
	Audio160069ServiceConnection(final Audio160069 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		// get service
		audio.audioService = (AudioService) binder.getService();
		audio.serviceConnected = true;
		audio.updateProgressUi();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio160069.startTimeBlinking(audio);
		}
		// audioService is already dereferenced above, so in practice only a null local playlist
		// skips reconciling and the first-track start.
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist serviceList = audio.audioService.getPlaylist();
			boolean hasServiceList = (serviceList != null)
					&& (serviceList.size() != 0);
			// An absent or empty service playlist is replaced by the local one. A non-empty one is
			// adopted only when matches() accepts it; otherwise both lists are left as they are.
			if (!hasServiceList) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setMode(Audio160069.class.getName());
			} else {
				/*
				 * Replace our local ref with the service's.
				 */
				if (audio.playlist.matches(serviceList)) {
					// Adopting the service's instance leaves the activity, service and list
					// adapter sharing one Playlist object.
					audio.playlist = serviceList;
					audio.audioService.refresh();
					audio.audioService
							.setMode(Audio160069.class.getName());
					final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.setPlaylist(serviceList);
				}
			}
			// On a fresh start the first track plays once the service is bound and a playlist exists.
			if (audio.initialLoad) {
				Audio160069.playFirstTrack(audio);
				Audio160069.clearInitialLoad(audio);
			}
		}
		Audio160069.updateModeIndicators(audio);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceConnected = false;
	}	
}
