package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles playlist manager broadcasts. */
public class Audio160054$PlaylistManagerReceiver extends
        BroadcastReceiver {
    
    /** Our activity. */
    final Audio160054 activity;
    
    /**
     * Constructor.
     * @param theActivity Our current activity.
     */
    public Audio160054$PlaylistManagerReceiver(Audio160054 theActivity) {
        super();
        activity = theActivity;
    }
    /** Handles the broadcast. */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // LOADED and EXPANDED both check whether the service follows this playlist before
        // activity.playlist is replaced, since the check compares against the old one. A service
        // with no playlist counts as following.
        String action = intent.getAction();
        
        // Playlist loaded.
        if ("com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Is the service on our playlist, or on none?
            boolean isPlayingPlaylist =
                activity.audioService != null 
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(activity.playlist));
            
            // Save the old repeat and sort mode.
            RepeatMode repeatMode = activity.getRepeatMode();
            // Modes come from preferences, not from the new playlist, so a reload keeps the user's
            // choice.
            PlayOrder playOrder = activity.getShuffleMode();
            
            // Get the latest playlist and set it active.
            Playlist newPlaylist = 
                Audio160054_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist == null) {
                // No playlist from the manager keeps the current one and skips saving.
                return;
            }
            activity.playlist = newPlaylist;
            // Use the old repeat and sort mode.
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            activity.setPlaylistFrom(
                    activity.playlist);

            // Bind the list to the new playlist.
            activity.bindListAdapter(
                    activity.getListView());
            
            // Show the shuffle and repeat states
            activity.updateModeIcons();
            
            // Save the playlist.
            activity.savePlaylist();

            if (isPlayingPlaylist) {
                // Notify the service of the new playlist.
                activity.audioService.setPlaylist(
                        activity.playlist);
                activity.audioService.refresh();
            }
            
            activity.updateSeekBar();

            if (activity.audioService != null
                    && activity.isPlayingPlaylist()) {
                // A paused track restarts the progress indicator, as a Paused state broadcast
                // would.
                if (activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.timeBlinker != null) {
                        activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so the playlist is expanded from the resources instead.
            activity.expandPlaylist();
        } else if ("com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Is the service on our playlist, or on none?
            boolean isPlayingPlaylist =
                activity.audioService != null 
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            
            // Save the old repeat and sort mode.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            
            // Get the latest playlist and set it active.
            Playlist newPlaylist = 
                Audio160054_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // Use the old repeat and sort mode.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.setPlaylistFrom(activity.playlist);

                // Bind the list to the new playlist.
                activity.bindListAdapter(activity.getListView());
                
                // Show the shuffle and repeat states
                activity.updateModeIcons();
                
                if (isPlayingPlaylist) {
                    // Notify the service of the new playlist.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist was produced.
            activity.hideRefreshProgress();
        } else if ("com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        } else if ("com.JalroVik.Audio160054.PlaylistManager.broadcast.ERROR".equals(action)) {
            
            String statusName = 
                intent.getStringExtra(
                    "com.JalroVik.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the
                // spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
}
