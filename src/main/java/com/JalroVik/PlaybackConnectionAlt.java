/*
 * Receives the playback service for Audio160063, stores it, sets mServiceBound, refreshes the
 * playback UI and starts the time blink when paused. It then aligns playlists. If the service
 * already holds a non-empty matching playlist, the activity and adapter switch to that instance.
 * If the service's playlist is null or empty, it receives the activity's. A non-empty mismatch
 * changes nothing. updateModeIcons always runs at the end.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionAlt implements ServiceConnection {

    final Audio160063 owner;

    PlaybackConnectionAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        owner.mAudioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.mServiceBound = true;
        owner.refreshPlaybackUi();
        // Blinking starts only for the Paused state and only after the UI refresh has set the
        // current time.
        if (owner.mAudioService.getState() == PlayerState.Paused) {
            owner.startTimeBlink();
        }
        if (owner.mPlaylist != null) {
            if (owner.mAudioService != null) {
                Playlist pl = owner.mAudioService.getPlaylist();
                if ((pl != null) && (pl.size() != 0)) {
                    if (owner.mPlaylist.matches(pl)) {
                        // After this assignment the activity and the service hold the same
                        // Playlist object.
                        owner.mPlaylist = pl;
                        owner.mAudioService.refresh();
                        owner.mAudioService.setMode(Audio160063.class.getName());
                        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                } else {
                    owner.mAudioService.setPlaylist(owner.mPlaylist);
                    owner.mAudioService.refresh();
                    // The service is refreshed and told this class name only in the two
                    // reconciling branches.
                    owner.mAudioService.setMode(Audio160063.class.getName());
                }
                // The list is bound again only when freshStart is set, after the playlist is
                // settled.
                if (owner.freshStart) {
                    owner.refreshList(owner.getListView());
                }
            }
        }
        owner.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.mServiceBound = false;
    }
}
