/*
 * Receives the playback service for Audio160062, records it and the bound flag, refreshes the seek
 * bar and starts the time blink if playback is paused. It then reconciles playlists. If the
 * service holds a non-empty playlist matching the owner's, the owner and its adapter adopt the
 * service's copy. If the service's playlist is null or empty, it is given the owner's. A non-empty
 * playlist that does not match is left as it is. Mode icons are updated last in every case.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {

    final Audio160062 owner;

    PlaybackConnection(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        owner.audioService = (AudioService) binder.getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        // A paused player shows a blinking time, so the blink starts right after the seek bar is
        // brought up to date.
        if (owner.audioService.getState() == PlayerState.Paused) {
            owner.startTimeBlinking();
        }
        if (owner.playlist != null) {
            if (owner.audioService != null) {
                Playlist service_playlist = owner.audioService.getPlaylist();
                if ((service_playlist != null) && (service_playlist.size() != 0)) {
                    if (owner.playlist.matches(service_playlist)) {
                        // Taking the service's instance makes the owner and the service share one
                        // Playlist object.
                        owner.playlist = service_playlist;
                        owner.audioService.refresh();
                        // The mode is set to this activity's class name in both reconciling
                        // branches, but not when the playlists differ.
                        owner.audioService.setMode(Audio160062.class.getName());
                        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(service_playlist);
                        }
                    }
                } else {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                    owner.audioService.setMode(Audio160062.class.getName());
                }
                // The list is bound again only when needsSync is set, and only after the playlist
                // is settled.
                if (owner.needsSync) {
                    owner.updateListView(owner.getListView());
                }
            }
        }
        owner.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
    }
}
