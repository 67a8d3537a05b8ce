/*
 * Binds the Audio160070 screen to the audio service and reconciles their playlists when the
 * service connects. On connect it stores the service, refreshes progress and starts the time
 * blinking if playback is paused. A non-empty service playlist that matches the screen's replaces
 * the screen's copy; otherwise the service receives the screen's playlist. A pending initial load
 * then plays the first track. Disconnect clears only the connected flag and leaves audioService
 * set.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio160070 activity;

    AudioServiceConnection2(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateProgressUi();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio160070.startTimeBlinking(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is treated as empty, so the service takes this
            // screen's playlist; a non-empty playlist that does not match is left as it is.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // On a match the screen and the adapter switch to the service's instance, so both
                // read the same playlist object.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setMode(Audio160070.class.getName());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setMode(Audio160070.class.getName());
            }


            // initialLoad is cleared right after the first track starts, so later reconnects do
            // not restart playback.
            if (activity.initialLoad) {
                Audio160070.playFirstTrack(activity);
				Audio160070.clearInitialLoad(activity);
            }
        }

        Audio160070.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
