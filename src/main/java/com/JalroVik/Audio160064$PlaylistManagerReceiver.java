/*
 * Reacts to the playlist manager's broadcasts for this activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes on the stored repeat and shuffle modes, is handed to the
 * audio service and is redrawn in the list. A failed load falls back to expanding the playlist
 * from resources. The expanded broadcast, and an error with the ERROR_EXPANDING status, hide the
 * refresh spinner that expandPlaylist() shows. The new playlist is not carried in the intent; it
 * is read from the manager's static current-playlist field. PLAYLIST_SAVED is registered in the
 * filter but has no branch here.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager broadcasts for the {@link Audio160064} 
 * activity; registered in its onStart() and unregistered in its onStop().
 */
public class Audio160064$PlaylistManagerReceiver extends BroadcastReceiver {

    /** Activity to which this {@link BroadcastReceiver} is tied. */
    final Audio160064 activity;
    
    /**
     * Constructor.
     * @param listActivity the activity to tie this receiver to
     */
    public Audio160064$PlaylistManagerReceiver(final Audio160064 listActivity) {
        activity = listActivity;
    }
    
    @Override
    public void onReceive(
                final Context ignore1,
                final Intent intent) {
        // syncPlayer starts true. It is cleared when the activity has no service, or when the
        // service holds a playlist that does not match this one. A service with no playlist at all
        // still gets the new one.
        boolean syncPlayer = true;
        String action = intent.getAction();
     if ("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // only switch the service to the new playlist if it is 
            // playing this activity's playlist or none at all
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)))
                syncPlayer = false;

            // The modes are read from preferences before the playlist is replaced, so the user's
            // stored choices override those the loaded playlist carried.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();
            Playlist newPlaylist =
                    Audio160064_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist, list and service as they
            // were.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);

                // syncServicePlaylist() carries the service's current track over into the new
                // playlist when the two match, and gives the service the new playlist.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateIndicators();
                
                // Only the loaded branch asks for a save here. expandPlaylist() already sends
                // SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();

                // syncPlayer can only still be true when audioService was non-null at the check
                // above, so this call cannot meet a null service.
                if (syncPlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                } 

                activity.refreshSeekBar();

                // refreshSeekBar() shows the time but does not blink it. The blinking is restarted
                // here for a player that is paused on this playlist.
                if (activity.audioService != null
                        && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
    } else if ("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, it is rebuilt from the track resource
            // arrays. The PLAYLIST_EXPANDED broadcast then arrives at the branch below.
            activity.expandPlaylist();
    } else if ("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This uses the same rule as the loaded branch: the service is switched only when it
            // has no playlist or already plays a matching one.
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)))
                syncPlayer = false;

            // The stored modes again override those of the expanded playlist.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();
        Playlist newPlaylist =
                    Audio160064_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateIndicators();
                
                // Unlike the loaded branch, the seek bar is not refreshed and no save is requested
                // here.
                if (syncPlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                } 
            }

            // no longer expanding
            activity.hideProgressSpinner();
    } else if ("com.JalroVik.Audio160064.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = 
                    intent.getStringExtra(
                        "com.JalroVik.PlaylistManager.extra.STATUS"
                        );

            // A missing status is ignored. valueOf throws on any name that is not a PlaylistStatus
            // constant.
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
            // Only a failed expansion hides the spinner. Other error statuses leave the user
            // interface as it is.
            case ERROR_EXPANDING: {
                    activity.hideProgressSpinner();
                }
                    break;
            default:
                    break;
            }
            }
    }}
}
