package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

/**
 * Links the activity to the player service and reconciles the activity's playlist with the
 * player's.
 */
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
        ServiceBinder service = (ServiceBinder) binder;
        Object delegate = service.getService();
        AudioService player = (AudioService) delegate;
        
        // Fields are set before updateControls so the controls see the bound player.
        this.audio.playerService = player;
        this.audio.playerBound = true;
        
        this.audio.updateControls();
        
        Audio160077.getLogTag();
        
        final PlayerState status = this.audio.playerService.getState();
        
        // A player that is already paused is shown as paused right away.
        if (status == PlayerState.Paused) {
            Audio160077.showPausedState(this.audio);
        }
        
        if ((this.audio.playlist != null) && (this.audio.playerService != null)) {
            final Playlist igPlaylist = this.audio.playerService.getPlaylist();
            
            // An empty player takes this playlist; otherwise an equivalent one from the player is adopted.
            if ((igPlaylist == null) || (igPlaylist.getCount() == 0)) {
                this.audio.playerService.setPlaylist(this.audio.playlist);
                this.audio.playerService.refresh();
                this.audio.playerService.setOwner(Audio160077.getActivityName());
            }
            else if (this.audio.playlist.isEquivalent(igPlaylist)) {
                // The player's instance replaces the activity's own, and the list adapter is
                // pointed at it, so both share one playlist.
                this.audio.playlist = igPlaylist;
                this.audio.playerService.refresh();
                this.audio.playerService.setOwner(Audio160077.getActivityName());
                
                Audio160077.getActivityName();
                final ListAdapter adapter = this.audio.getListAdapter();
                final PlaylistAdapter playlistView = (PlaylistAdapter) adapter;
                
                if (playlistView != null) {
                    playlistView.setPlaylist(igPlaylist);
                }
            }
            
            Audio160077.getActivityName();
            
            // Auto-play starts once and is then cleared, so a later reconnect does not restart
            // playback.
            if (this.audio.autoPlay) {
                Audio160077.startPlayback(this.audio);
				Audio160077.clearAutoPlay(this.audio);
            }
        }
        
        // Runs whether or not a playlist was reconciled.
        Audio160077.updatePlayState(this.audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the bound flag is cleared here. playerService keeps its reference.
        this.audio.playerBound = false;
    }
}
