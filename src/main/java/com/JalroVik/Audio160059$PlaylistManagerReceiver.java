/*
 * Applies the results that the playlist manager service broadcasts to the activity. A loaded or
 * expanded playlist is read from the manager's static slot (getCurrentPlaylist). It replaces the
 * activity's playlist, takes the repeat and shuffle modes stored in preferences, is handed to the
 * audio service and is bound to the list. On load it is also saved back, and the seek bar and
 * pause blink are refreshed. A failed load starts an expansion instead, and an expansion error
 * hides the refresh spinner.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver listens for broadcasts made after saving and loading the
 * playlist.
 */
public class Audio160059$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, list and service this receiver updates; the constructor sets it
     * once.
     */
    final Audio160059 activity;

    public Audio160059$PlaylistManagerReceiver(Audio160059 player) {
      super();
      activity = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // prevPlaylistSet is computed against the old local playlist, before it is replaced below.
        // It is true when the service has no playlist or holds one matching the old list. Only
        // then is the new list pushed again with setPlaylist and refresh after
        // syncServicePlaylist.
        boolean prevPlaylistSet = false;
        if (activity.audioService != null) {
          if (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().matches(activity.playlist)) {
            prevPlaylistSet = true;
          }
        }
        // Get the playlist as loaded
        RepeatMode repeat = activity.getRepeatMode();
        PlayOrder shuffle = activity.getPlaylistMode();
        // A null slot means there is nothing to apply, and the screen stays as it was.
        Playlist savedPlaylist = Audio160059_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null) {
          activity.playlist = savedPlaylist;
          // The modes come from the preferences read above, so the loaded file never overrides the
          // stored shuffle and repeat choice.
          activity.playlist.setRepeatMode(repeat);
          activity.playlist.setPlayOrder(shuffle);
          // This runs before bindPlaylistAdapter, so the current index copied from the service is
          // in place when the list is drawn.
          activity.syncServicePlaylist(activity.playlist);
          activity.bindPlaylistAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getPlaylistMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          // Writes the newly loaded playlist back to the JSON file through the manager service.
          activity.savePlaylistFile();
          if (prevPlaylistSet) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
          activity.refreshSeekBar();
          // A paused player restarts the time blink, which refreshSeekBar does not do.
          if (activity.audioService != null && activity.isPlayingPlaylist()) {
            PlayerState state = activity.audioService.getState();
            if (state == PlayerState.Paused) {
              if (activity.timeBlinker != null) {
                activity.timeBlinker.start();
              }
            }
          }
        }
      } else if ("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // There is no usable saved file, so the playlist is built from the resource arrays through
        // the manager's expand action.
        activity.expandPlaylist();
      } else if ("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // These are the same steps as the loaded branch, except that nothing is saved
        // (expandPlaylist already asks for a save after expanding) and the seek bar is not
        // touched. The spinner that expandPlaylist showed is hidden whether or not a playlist
        // arrived.
        boolean prevPlaylistSet = false;

        if (activity.audioService != null) {
          if (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().matches(activity.playlist)) {
            prevPlaylistSet = true;
          }
        }

        // Get the playlist as loaded
        RepeatMode repeat = activity.getRepeatMode();
        PlayOrder shuffle = activity.getPlaylistMode();
        Playlist savedPlaylist = Audio160059_PlaylistManager.getCurrentPlaylist();
        if (savedPlaylist != null) {
          activity.playlist = savedPlaylist;
          activity.playlist.setRepeatMode(repeat);
          activity.playlist.setPlayOrder(shuffle);
          activity.syncServicePlaylist(activity.playlist);
          activity.bindPlaylistAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getPlaylistMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          if (prevPlaylistSet) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        activity.hideRefreshProgress();
      } else if ("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        // Nothing to do after saving
      } else if ("com.JalroVik.Audio160059.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusString = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // The status extra holds the name of a PlaylistStatus constant. Only ERROR_EXPANDING
          // needs action, because it ends the refresh spinner; other errors are ignored.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
