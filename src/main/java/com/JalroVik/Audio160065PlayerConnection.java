package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio160065PlayerConnection implements ServiceConnection {

	final Audio160065 activity;

	Audio160065PlayerConnection(Audio160065 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onServiceConnected(ComponentName cName, IBinder iBinder) {

		// The binder must be a ServiceBinder whose service is an AudioService, or these casts
		// throw.
		activity.audioService = (AudioService)
				((ServiceBinder) iBinder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();
		Audio160065.refreshTrackState();
		
		// Re-applies the paused UI when binding to a service that was already paused.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio160065.onPlaybackPaused(activity);
		}
		
		// If the service holds a matching playlist, adopt it; if it holds
		// none, load the activity playlist into it. Either way pass the
		// current mode to the service.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			// An empty service playlist counts as none. A non-empty one with different items is
			// left untouched, and no mode is sent.
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
				if (activity.playlist.hasSameItems(audioServicePlaylist)) {
					// Adopting the service's instance keeps the activity and the adapter on one
					// playlist object.
					activity.playlist = audioServicePlaylist;
					activity.audioService.syncPlaylist();
					activity.audioService.setMode(Audio160065.getCurrentMode());
					Audio160065.getCurrentMode();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setMode(Audio160065.getCurrentMode());
			}
			Audio160065.getCurrentMode();
			// List state and position are restored only when flagged.
			if (activity.needsListRefresh) {
				Audio160065.restoreListState(activity);
				Audio160065.restoreListPosition(activity);
			}
		}
		Audio160065.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName cName) {

		// Only the flag changes; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
