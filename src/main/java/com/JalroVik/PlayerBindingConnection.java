/*
 * Handles Audio160068's binding to the playback service. On connect it stores the service,
 * refreshes the seek bar and starts time blinking when paused. It then reconciles playlists: a
 * matching non-empty service playlist replaces the activity's, and a missing or empty one receives
 * the activity's. A pending sync rebuilds the list, and indicators are updated. On disconnect only
 * the bound flag is cleared.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback for playback service connection state changes.
 */
final class PlayerBindingConnection implements ServiceConnection {

    final Audio160068 activity;

    PlayerBindingConnection(Audio160068 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = ((AudioService) ((ServiceBinder) service).getService());
        activity.serviceBound = true;

        // Runs only after audioService is assigned, since the seek bar reads from it.
        activity.updateSeekBar();

        // restore the paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }

        if (activity.playlist != null &&
            activity.audioService != null) {

            Playlist currPlaying = activity.audioService.getPlaylist();

            if (currPlaying != null && (currPlaying.size() != 0)) {
                // A non-empty service playlist that does not match is left alone, and neither side
                // changes.
                if (activity.playlist.matches(currPlaying)) {
                    // different playlists, take over the one of the service
                    activity.playlist = currPlaying;
                    activity.audioService.refresh();
                    activity.audioService.setMode(Audio160068.class.getName());


                    // update list items
                    PlaylistAdapter listAdapter = ((PlaylistAdapter) activity.getListAdapter());
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(activity.playlist);
                    }

                }
            }
            else {
                // service has no playlist, hand over the current one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setMode(Audio160068.class.getName());
            }


            // start listener for playing items
            // update player state
            if (activity.pendingSync) {
                // The list is rebuilt only when pendingSync is set.
                activity.setupList(activity.getListView());
            }

        }

        // Runs on every connect, even when the activity has no playlist and the sync block was
        // skipped.
        activity.updateIndicators();

        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

}
