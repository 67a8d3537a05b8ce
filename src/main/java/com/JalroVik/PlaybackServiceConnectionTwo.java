/*
 * Connects Audio160075 to the playback service. It stores the service, marks it bound, updates the
 * seek bar and blinks the time when paused. It then reconciles playlists, runs setupList if
 * pendingSync is set, and always refreshes the indicators.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {
    final Audio160075 activity;

    PlaybackServiceConnectionTwo(final Audio160075 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A matching non-empty service playlist becomes the activity's and the adapter's
            // playlist. A non-matching non-empty one leaves both sides unchanged. A null or empty
            // one is replaced by the activity's playlist, and the service is told this activity's
            // class name as its mode.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setMode(Audio160075.class.getName());
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setMode(Audio160075.class.getName());
            }
            if (this.activity.pendingSync) {
                this.activity.setupList(this.activity.getListView());
            }
        }
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
