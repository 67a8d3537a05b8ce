/*
 * Reacts to the playlist manager's broadcasts for Audio160051. A loaded or expanded playlist is
 * read from Audio160051_PlaylistManager's static current playlist and given the activity's stored
 * repeat and shuffle modes. It is then handed to the audio service and rebound to the list and
 * indicators, and a loaded playlist is also saved. A failed load starts an expansion from
 * resources, and both a finished expansion and an expansion error hide the refresh spinner.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160051$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio160051 activity;

    public Audio160051$PlaylistManagerReceiver(Audio160051 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Hand the new playlist to the service only if the service plays
            // no playlist or a compatible one
            boolean needRefresh = 
                    (activity.audioService != null && 
                       (activity.audioService.getPlaylist() == null || 
                       activity.audioService.getPlaylist()
                       .matches(activity.playlist)));

            // The modes come from shared preferences and overwrite whatever the loaded playlist
            // carried, so the user's current choices survive a reload.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            Playlist nextPlaylist = 
                    Audio160051_PlaylistManager.getCurrentPlaylist();

            if (nextPlaylist != null) {
               activity.playlist = nextPlaylist;

               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(shuffleMode);

               Audio160051.syncServicePlaylist(activity, activity.playlist);
               Audio160051.rebindList(activity, activity.getListView());
               Audio160051.refreshModeIndicators(activity);

               // Save the nextPlaylist
               activity.savePlaylist();

               // syncServicePlaylist may already have handed the list over. This second set and
               // refresh runs whenever the service held no playlist or a compatible one.
               if (needRefresh) {
                   activity.audioService.setPlaylist(activity.playlist);
                   activity.audioService.refresh();
               }
               activity.updateSeekBar();
               // A paused player restarts the time blink on the new playlist.
               if (activity.audioService != null && activity.isPlayingPlaylist()
                       && activity.audioService.getState() == PlayerState.Paused) {
                   Audio160051.startTimeBlinking(activity);
               }
           }
       } else if ("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
               .equals(action)) {
           activity.expandPlaylist();
       } else if ("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
               .equals(action)) {

           // Same steps as a load, except nothing is saved here, because expandPlaylist asks the
           // manager to save after expanding.
           boolean needRefresh = 
                   (activity.audioService != null && 
                       (activity.audioService.getPlaylist() == null || 
                       activity.audioService.getPlaylist()
                       .matches(activity.playlist)));

           RepeatMode repeatMode = activity.getRepeatMode();
           PlayOrder shuffleMode = activity.getShuffleMode();

           Playlist nextPlaylist = 
                   Audio160051_PlaylistManager.getCurrentPlaylist();

           if (nextPlaylist != null) {
               activity.playlist = nextPlaylist;

               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(shuffleMode);

               Audio160051.syncServicePlaylist(activity, activity.playlist);
               Audio160051.rebindList(activity, activity.getListView());
               Audio160051.refreshModeIndicators(activity);

               if (needRefresh) {
                   activity.audioService.setPlaylist(activity.playlist);
                   activity.audioService.refresh();
               }
           }
           // The spinner shown by expandPlaylist is hidden even when no playlist came back.
           activity.hideRefreshSpinner();
       } else if ("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_SAVED"
               .equals(action)) {
           // Nothing to update after saving
       } else if ("com.JalroVik.Audio160051.PlaylistManager.broadcast.ERROR"
               .equals(action)) {
           String statusString = intent.getStringExtra(
                   "com.JalroVik.PlaylistManager.extra.STATUS");
           if (statusString != null) {
               // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the
               // screen, by hiding the spinner.
               PlaylistStatus status = 
                       PlaylistStatus.valueOf(statusString);
               switch (status) {
                   case ERROR_EXPANDING:
                       activity.hideRefreshSpinner();
                       break;
               }
           }
       }
    }

}
