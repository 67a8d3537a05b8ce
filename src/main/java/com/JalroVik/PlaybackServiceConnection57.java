/*
 * When the playback service connects, stores it in Audio160057, updates the seek bar and starts
 * the time blinker if playback is paused. A matching non-empty service playlist replaces the
 * activity's, and an empty or absent one receives the activity's playlist; initialLoad triggers
 * updateList. The shuffle and repeat indicators are set afterwards; disconnecting only clears
 * serviceBound.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection57
    implements ServiceConnection {
  PlaybackServiceConnection57(Audio160057 audio160057) {
    activity = audio160057;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    if (activity.audioService.getState() == PlayerState.Paused)
      activity.timeBlinker.start();
    if (activity.playlist != null && activity.audioService != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // If the service's non-empty playlist doesn't match, neither side changes.
        if (activity.playlist.matches(servicePlaylist)) {
          activity.playlist = servicePlaylist;
          activity.audioService.refresh();
          activity.audioService.setMode(Audio160057.class.getName());
          // The activity field and the adapter are both pointed at the service's Playlist object.
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setMode(Audio160057.class.getName());
      }
      if (activity.initialLoad) {
        activity.updateList(activity.getListView());
      }
    }
    activity.updateShuffleIndicator(activity.getShuffleMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.serviceBound = false;
  }

  final Audio160057 activity;
}
