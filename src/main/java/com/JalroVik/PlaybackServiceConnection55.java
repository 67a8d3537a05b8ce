package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and brings the two playlists in line once connected.
 */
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
    Audio160056.access$4000();
    if (activity.audioService.getState() == PlayerState.Paused)
      Audio160056.access$6800(activity);
    if (activity.playlist != null && activity.audioService != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      // A non-empty service playlist wins and replaces the activity's when they differ; a null or
      // empty one is given the activity's playlist instead.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (activity.playlist.differsFrom(servicePlaylist)) {
          activity.playlist = servicePlaylist;
          activity.audioService.refresh();
          activity.audioService.applySettings(Audio160056.access$4800());
          Audio160056.access$4800();
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.applySettings(Audio160056.access$4800());
      }
      Audio160056.access$4800();
      // Startup work runs only after the playlists agree.
      if (activity.pendingStartup) {
        Audio160056.access$7600(activity);
        Audio160056.access$7700(activity);
      }
    }
    Audio160056.access$7100(activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    // Only the bound flag is cleared; audioService keeps its last reference.
    activity.serviceBound = false;
  }

  final Audio160056 activity;
}
