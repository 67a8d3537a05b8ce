/*
 * Connects Audio160061 to its AudioService. On connect it stores the service, marks it bound,
 * refreshes the controls and starts the time blinking when playback is paused. It then reconciles
 * the activity's playlist with the service's playlist. Disconnecting only clears serviceBound.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio160061 activity;

    AudioServiceConnection(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlaybackControls();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty, so the service takes the
            // activity's playlist and is put into this activity's mode by class name.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setMode(Audio160061.class.getName());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setMode(Audio160061.class.getName());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs in all three cases, including the one where the playlists do not match.
            if (this.activity.initialLoad) {
                this.activity.bindPlaylistAdapter(this.activity.getListView());
            }
        }
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
