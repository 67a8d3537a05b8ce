/*
 * Reacts to playlist-manager broadcasts for the Audio160074 activity. A loaded or expanded
 * playlist, taken from the manager's static current playlist rather than from the intent, replaces
 * the activity's playlist and picks up the repeat and shuffle modes stored in preferences. It is
 * then handed to the audio service and rebound to the list. A failed load starts an expansion
 * instead. An expansion, or an expansion error, hides the refresh progress indicator. Saved
 * broadcasts and other error statuses cause no change.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160074$PlaylistManagerReceiver extends BroadcastReceiver
{

    public Audio160074$PlaylistManagerReceiver(Audio160074 activity)
    {
    	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Each branch compares the action with one of the five actions that the filter built in
        // the activity's onStart registers.
        if ("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            Playlist loadedPlaylist;
            RepeatMode repeatMode;
            PlayOrder shuffleMode;

            // syncService is computed before activity.playlist is replaced, so it compares the
            // service's playlist with the old playlist. It is true when a service is bound and
            // holds either no playlist or one that matches.
            boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            // A null result means there is nothing to apply, and the activity keeps its current
            // playlist.
            loadedPlaylist = Audio160074_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                // The modes read from preferences before the swap overwrite whatever modes the
                // loaded playlist carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // syncServicePlaylist may already hand the playlist to the service; the
                // syncService block below calls setPlaylist and refresh again for the case where
                // the old playlist matched.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // savePlaylist republishes activity.playlist as the manager's current playlist
                // before it starts the SAVE request.
                activity.savePlaylist();

                if (syncService)
                {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refresh();
                }

				Audio160074 audio160074 = activity;
                activity.refreshPlaybackUi();
				audio160074 = activity;

                // The blinking is restored when the service is paused on this playlist, because
                // refreshPlaybackUi sets only the seek bar, labels and buttons.
                if (activity.audioService != null)
                    if (activity.isPlayingThisPlaylist())
                        if (activity.audioService.getState() == PlayerState.Paused)
                        {
                        	activity.startBlinking();
                        }
				audio160074 = activity;
            }
        } else
        if ("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load falls back to expanding the playlist from the resource arrays.
            // expandPlaylist shows the spinner, which PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status hides later.
            activity.expandPlaylist();
        } else
        if ("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            Playlist loadedPlaylist;
            RepeatMode repeatMode;
            PlayOrder shuffleMode;

            // These are the same steps as the loaded branch, but with no save, no UI refresh and
            // no blinking restore.
            boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            loadedPlaylist = Audio160074_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (syncService)
                {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refresh();
                }

				Audio160074 audio160074 = activity;
            }
            // This runs whether or not a playlist came back, so the spinner is cleared once any
            // expansion has finished.
            activity.hideProgressIndicator();
        } else
        if ("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else
        if ("com.JalroVik.Audio160074.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING has an
                // effect; every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }

	/**
	 * Owning activity; assigned once in the constructor.
	 */
	final Audio160074 activity;
}
