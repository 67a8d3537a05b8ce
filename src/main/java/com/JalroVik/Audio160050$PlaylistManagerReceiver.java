/*
 * Applies the playlist manager service's results to the activity. A load or an expansion replaces
 * activity.playlist with the manager's current playlist, reapplies the repeat and shuffle modes
 * from preferences, syncs it into the audio service, rebinds the list and refreshes the mode
 * icons. A load also saves the playlist and refreshes the seek bar, while an expansion stops the
 * refresh spinner. A failed load falls back to expandPlaylist.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the playlist manager service
//
public class Audio160050$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio160050 activity;

    public Audio160050$PlaylistManagerReceiver(Audio160050 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean reload = true;
        final String action = intent.getAction();
        if ("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // reload stays true only when a service exists and holds either no playlist or one
            // matching the activity's playlist. The test runs before activity.playlist is
            // replaced, so it compares against the old list, and a null player is never
            // dereferenced below.
            if(activity.player == null ||
               (activity.player.getPlaylist() != null &&
                !activity.player.getPlaylist().matches(activity.playlist)))
               reload = false;

            // Modes come from preferences, so the user's stored shuffle and repeat choices
            // override whatever the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The manager hands the playlist over through a static slot; null leaves the
            // activity's playlist unchanged.
            Playlist playlistTemp = Audio160050_PlaylistManager.getCurrentPlaylist();

            if (playlistTemp != null)
            {
                activity.playlist = playlistTemp;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindList(activity.getListView());
                activity.updateModeIcons();
                activity.savePlaylist();
                if(reload)
                {
                    activity.player.setPlaylist(activity.playlist);
                    activity.player.refresh();
                }

                activity.updateSeekBar();

                // A paused player on this playlist starts the time blink, which updateSeekBar
                // does not do.
                if(activity.player != null && activity.isPlayingPlaylist() &&
                   activity.player.getState() == PlayerState.Paused)
                {
                    activity.startTimeBlinking();
                }
            }
        }
        else if ("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved could be loaded, so expandPlaylist builds a fresh playlist, starts the
            // manager's expansion and shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same reload test as for a load. This path does not save here, because expandPlaylist
            // already asks the manager to save after expanding, and it leaves the seek bar alone.
            if(activity.player == null ||
               (activity.player.getPlaylist() != null &&
                !activity.player.getPlaylist().matches(activity.playlist)))
               reload = false;

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlistTemp = Audio160050_PlaylistManager.getCurrentPlaylist();

            if (playlistTemp != null)
            {
                activity.playlist = playlistTemp;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindList(activity.getListView());
                activity.updateModeIcons();
                if(reload)
                {
                    activity.player.setPlaylist(activity.playlist);
                    activity.player.refresh();
                }
            }

            // The spinner stops even when no playlist came back, so a failed expansion doesn't
            // leave it running.
            activity.stopRefreshSpinner();
        }
        else if (!"com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.JalroVik.Audio160050.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.stopRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
