package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Action taken on a connection being completed with AudioService.
 */
final class PlayerServiceConnectionV2 implements ServiceConnection {
    PlayerServiceConnectionV2(Audio160074 audio) {
        this.audio = audio;
    }


    /**
     * Runs on the main thread once binding completes. The reference and bound flag are set before
     * anything below uses them.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Get a reference to the service controlling playback
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;

        audio.refreshPlaybackUi();


        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startBlinking();

        // Sync the playlist between this activity and the service
        if ((audio.playlist != null) && (audio.audioService != null)) {
            // An empty or missing service playlist takes ours plus the saved position; otherwise
            // the service's playlist replaces ours when they differ.
            Playlist current = audio.audioService.getPlaylist();

            // Nothing in service, just pass ours to it
            if ((current == null) || (current.size() == 0)) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setMode(Audio160074.class.getName());
            }

            // Our own playlist is out of date, update to what is in the service
            else if (audio.playlist.matches(current)) {
                audio.playlist = current;
                audio.audioService.refresh();
                audio.audioService.setMode(Audio160074.class.getName());


                // The adapter can be null before the list is set up; the field still takes the
                // service's playlist.
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

                if (adapter != null)
                    adapter.setPlaylist(current);
            }


            // Restore selection and scroll position
            if (audio.needsSelectionRestore) {
                audio.bindListAdapter(audio.getListView());
            }
        }

        audio.updateModeIndicators();
    }



    /**
     * Only the flag is cleared; audioService keeps its last reference after the connection is
     * lost.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }


    final Audio160074 audio;
}
