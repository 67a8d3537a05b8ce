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
        // The binder must be a LocalBinder holding an AudioService, or the casts throw
        // ClassCastException.
        this.activity.audioService = (AudioService) ((LocalBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlaybackControls();
        Audio160061.refreshControls();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.syncPausedState();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist takes this one and the saved position.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.restorePosition(Audio160061.getSavedPosition());
            } else if (this.activity.playlist.matchesSource(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.restorePosition(Audio160061.getSavedPosition());
                Audio160061.getSavedPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio160061.getSavedPosition();
            // List state and scroll are restored only while initialLoad is set.
            if (this.activity.initialLoad) {
                this.activity.restoreListState();
                this.activity.scrollToSavedPosition();
            }
        }
        this.activity.updateStatusViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
