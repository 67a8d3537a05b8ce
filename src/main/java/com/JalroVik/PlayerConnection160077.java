/*
 * Binds the audio screen to the player service. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar and starts the time blink if playback is paused. Next it
 * reconciles playlists, runs a pending list setup, and updates indicators last. On disconnect only
 * serviceBound is cleared.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlayerConnection160077
        implements ServiceConnection
{
    final Audio160077 audio;
    
    PlayerConnection160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onServiceConnected(final ComponentName componentName,
            final IBinder binder)
    {
        // The binder is cast to ServiceBinder and its service to AudioService; any other binder
        // throws ClassCastException.
        ServiceBinder service = (ServiceBinder) binder;
        Object delegate = service.getService();
        AudioService player = (AudioService) delegate;
        
        this.audio.audioService = player;
        this.audio.serviceBound = true;
        
        this.audio.updateSeekBar();
        
        
        final PlayerState status = this.audio.audioService.getState();
        
        if (status == PlayerState.Paused) {
            this.audio.startTimeBlinking();
        }
        
        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            final Playlist igPlaylist = this.audio.audioService.getPlaylist();
            
            // An empty player takes this playlist; otherwise an equivalent one from the player is adopted.
            if ((igPlaylist == null) || (igPlaylist.size() == 0)) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                // Both branches mark the player's mode with this screen's class name after
                // refreshing.
                this.audio.audioService.setMode(Audio160077.class.getName());
            }
            else if (this.audio.playlist.matches(igPlaylist)) {
                // From here on the screen and the player share one Playlist object.
                this.audio.playlist = igPlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setMode(Audio160077.class.getName());
                
                final ListAdapter adapter = this.audio.getListAdapter();
                // The list adapter must be a PlaylistAdapter; any other type throws
                // ClassCastException.
                final PlaylistAdapter playlistView = (PlaylistAdapter) adapter;
                
                if (playlistView != null) {
                    playlistView.setPlaylist(igPlaylist);
                }
            }
            
            
            // pendingSync is checked only inside the playlist block, so without a playlist the
            // list is not set up here.
            if (this.audio.pendingSync) {
                this.audio.setupList(this.audio.getListView());
            }
        }
        
        // Runs on every connect, with or without a playlist.
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // audioService keeps its old reference after a disconnect; only the flag tells that the
        // service is gone.
        this.audio.serviceBound = false;
    }
}
