package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callback for connectable service.
 */
final class PlayerServiceConnection3 implements ServiceConnection {

    final Audio160067 activity;

    PlayerServiceConnection3(Audio160067 activity) {
        this.activity = activity;
    }

    /**
     * Runs on the main thread. The service must be stored before refreshPlayerState and the
     * playlist sync, since both read it.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshPlayerState();

        Audio160067.access$4000();

        // restore the paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio160067.access$6800(activity);
        }

        // synchronize the playlist of the activity and the service
        if (activity.playlist != null &&
            activity.audioService != null) {

            Playlist currPlaying = activity.audioService.getPlaylist();

            // A null or empty service playlist counts as none, so the activity hands its own
            // playlist over.
            if (currPlaying != null && (currPlaying.size() != 0)) {
                // When both exist and differ, the service wins: the activity adopts its playlist
                // and the adapter is pointed at it.
                if (activity.playlist.differsFrom(currPlaying)) {
                    // different playlists, take over the one of the service
                    activity.playlist = currPlaying;
                    activity.audioService.initPlaylist();
                    activity.audioService.setTitle(Audio160067.access$4800());

                    Audio160067.access$4800();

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
                activity.audioService.initPlaylist();
                activity.audioService.setTitle(Audio160067.access$4800());
            }

            Audio160067.access$4800();

            // start listener for playing items
            // update player state
            if (activity.startPending) {
                // These two steps run only when startPending is set, after the playlists have been
                // aligned.
                Audio160067.access$7600(activity);
                Audio160067.access$7700(activity);
            }

        }

        // Runs whether or not a playlist sync took place.
        Audio160067.access$7100(activity);

        return;
    }

    /**
     * Only the bound flag is cleared; audioService keeps its reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

}
