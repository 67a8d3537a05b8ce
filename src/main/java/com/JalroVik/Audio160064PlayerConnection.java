/*
 * Binding callback for the player service. On connect it stores the AudioService, sets
 * serviceBound, refreshes the seek bar, starts the time blink if the player is paused, syncs
 * playlists between the activity and the service, and then updates the indicators. On disconnect
 * only serviceBound is cleared.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio160064PlayerConnection implements ServiceConnection {

	final Audio160064 activity;

	Audio160064PlayerConnection(Audio160064 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onServiceConnected(ComponentName cName, IBinder iBinder) {

		activity.audioService = (AudioService)
				((ServiceBinder) iBinder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();
		
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.blinkCurrentTime();
		}
		
		// If the service holds a matching playlist, adopt it; if it holds
		// none, load the activity playlist into it. Either way pass the
		// current mode to the service.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that does not match changes neither playlist and sets
			// no mode. Only a null or empty service playlist receives the activity's playlist.
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				if (activity.playlist.matches(audioServicePlaylist)) {
					// Adopting the service's instance makes the activity, its adapter and the
					// service share one Playlist object.
					activity.playlist = audioServicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setMode(Audio160064.class.getName());
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setMode(Audio160064.class.getName());
			}
			// The list is rebuilt only when needsListRefresh is set, after either sync path.
			if (activity.needsListRefresh) {
				activity.updateList(activity.getListView());
			}
		}
		activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName cName) {

		activity.serviceBound = false;
	}
}
