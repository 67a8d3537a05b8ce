/*
 * Runs when the activity binds to the playback service. It stores the service, updates the seek
 * bar, starts the time blinker if the player is paused, and settles which playlist both sides use.
 * It then updates the shuffle and repeat indicators. On disconnect only serviceBound is cleared,
 * and the audioService reference stays.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection
{
    final Audio160060 activity;
    
    PlaybackServiceConnectionAlt(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.refreshSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.timeBlinker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match stays untouched; no refresh or
                // mode change is made.
                if (this.activity.playlist.matches(servicePlaylist)) {
                    // The activity and its adapter now share the service's playlist object, so
                    // both see one list.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setMode(Audio160060.class.getName());
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // The service has no playlist yet: hand it ours
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setMode(Audio160060.class.getName());
            }
            // The adapter is bound only after the playlist decision above, when the initial sync
            // flag is still set.
            if (this.activity.initialSyncPending) {
                this.activity.bindPlaylistAdapter(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
