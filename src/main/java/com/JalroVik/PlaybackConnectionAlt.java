package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionAlt implements ServiceConnection {

    final Audio160063 owner;

    PlaybackConnectionAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    /**
     * Runs when the playback service binds. It stores the service, refreshes the UI, then settles
     * which playlist both sides use.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;
        owner.refreshPlaybackUi();
        Audio160063.refreshPlayerState();
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio160063.refreshPausedState(owner);
        }
        if (owner.playlist != null) {
            if (owner.audioService != null) {
                Playlist pl = owner.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by ours. A non-empty one is
                // adopted only if it matches ours; otherwise neither side changes.
                if ((pl != null) && (pl.size() != 0)) {
                    if (owner.playlist.matches(pl)) {
                        owner.playlist = pl;
                        owner.audioService.refresh();
                        owner.audioService.setStreamType(Audio160063.getStreamType());
                        Audio160063.getStreamType();
                        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pl);
                        }
                    }
                } else {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                    owner.audioService.setStreamType(Audio160063.getStreamType());
                }
                Audio160063.getStreamType();
                // Shuffle and repeat are restored only when freshStart is set, after the playlist
                // is settled.
                if (owner.freshStart) {
                    Audio160063.restoreShuffleMode(owner);
                    Audio160063.restoreRepeatMode(owner);
                }
            }
        }
        Audio160063.refreshConnectedState(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared here; audioService keeps its reference.
        owner.serviceBound = false;
    }
}
