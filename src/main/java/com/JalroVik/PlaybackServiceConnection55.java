/*
 * When the playback service connects, stores it in Audio160056, refreshes the seek bar and starts
 * the time blinker if playback is paused. It then reconciles playlists: a matching non-empty
 * service playlist replaces the activity's, and an empty or absent one is given the activity's
 * playlist. The shuffle and repeat indicators are updated last; disconnecting only clears
 * serviceBound.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection55
    implements ServiceConnection {
  PlaybackServiceConnection55(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    activity.serviceBound = true;
    activity.refreshSeekBar();
    if (activity.audioService.getState() == PlayerState.Paused)
      activity.timeBlinker.start();
    if (activity.playlist != null && activity.audioService != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // A non-empty service playlist that doesn't match is left alone, and the activity keeps
        // its own playlist.
        if (activity.playlist.matches(servicePlaylist)) {
          activity.playlist = servicePlaylist;
          activity.audioService.refresh();
          activity.audioService.setMode(Audio160056.class.getName());
          // activity.playlist and the adapter are both given the service's Playlist object.
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setMode(Audio160056.class.getName());
      }
      // pendingStartup makes the list adapter be rebuilt once the playlist is settled.
      if (activity.pendingStartup) {
        activity.updateListAdapter(activity.getListView());
      }
    }
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.serviceBound = false;
  }

  final Audio160056 activity;
}
