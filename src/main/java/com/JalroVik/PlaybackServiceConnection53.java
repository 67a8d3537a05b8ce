package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Defines callbacks for service binding, passed to bindService().

final class PlaybackServiceConnection53 implements ServiceConnection {

    PlaybackServiceConnection53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the audio service, cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder)service;
        // Assigned first, so the UI refresh calls below run with the bound service in place.
        audio.audioService = (AudioService)binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio160053.startTimeBlinking(audio);

        // If the playlist is different than the current playlist, load the new playlist.
        if (audio.playlist != null) {
            if (audio.audioService != null) {
                // Use the playlist from the service if it has one
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // If the service has no playlist or an empty one, it takes the activity's
                // playlist.
                if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setMode(Audio160053.getPlayMode());
                } else {
                    // If the service's playlist differs, the activity and the adapter take the
                    // service's playlist.
                    if (audio.playlist.matches(svcPlaylist)) {
                        audio.playlist = svcPlaylist;
                        audio.audioService.refresh();
                        audio.audioService.setMode(Audio160053.getPlayMode());
                        Audio160053.getPlayMode();
                        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

                        if (adapter != null)
                            adapter.setPlaylist(svcPlaylist);
                    }
                }
                Audio160053.getPlayMode();
                // Scroll and track info are restored only when a refresh was flagged.
                if (audio.needsRefresh) {
                    Audio160053.rebindList(audio, audio.getListView());
                }
            }
        }
        Audio160053.refreshModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost, not when the activity unbinds.
        audio.serviceBound = false;
    }

    final Audio160053 audio;
}
