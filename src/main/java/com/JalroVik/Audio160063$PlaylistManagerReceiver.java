/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded result
 * takes the manager's static current playlist, gives it the stored repeat and shuffle modes, syncs
 * it with the audio service and shows it in the list; a not-loaded result asks the activity to
 * rebuild the playlist by expansion. The expanded result and an expansion error hide the refresh
 * spinner that expandPlaylist started. The playlist arrives through
 * Audio160063_PlaylistManager.getCurrentPlaylist rather than the intent, so the broadcast and that
 * static slot are read together.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for {@link Audio160063_PlaylistManager} events and updates
 * an {@link Audio160063}'s UI.
 */
public class Audio160063$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Create a {@link Audio160063$PlaylistManagerReceiver}
     * for an {@link Audio160063}.
     * @param anActivity The {@link Audio160063}
     * to update.
     */
    public Audio160063$PlaylistManagerReceiver(Audio160063 anActivity) {
        super();
        // Every branch of onReceive reads and replaces the activity's fields through this
        // reference.
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The playlist was loaded.
        	boolean isServicePlaylist = activity.mAudioService != null &&
                    (activity.mAudioService.getPlaylist() == null ||
                    activity.mAudioService.getPlaylist().matches(activity.mPlaylist));
            // The modes come from shared preferences, so the user's stored choices override
            // whatever the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist =
            		Audio160063_PlaylistManager.getCurrentPlaylist();
               // A null current playlist leaves the list and the service as they were.
               if (playlist != null) {
                   activity.mPlaylist = playlist;
                      activity.mPlaylist.setRepeatMode(repeatMode);
                         activity.mPlaylist.setPlayOrder(shuffleMode);
                   // syncPlaylist copies the service's current track index and player state onto
                   // the new playlist before the list is redrawn from it.
                   activity.syncPlaylist(activity.mPlaylist);
                   activity.refreshList(activity.getListView());
                   activity.updateModeIcons();
                   // Saving goes through the manager again with this playlist placed in its static
                   // slot.
                   activity.savePlaylist();
                      if (isServicePlaylist) {
                          activity.mAudioService.setPlaylist(activity.mPlaylist);
                          activity.mAudioService.refresh();
                      }
                      activity.refreshPlaybackUi();
                      // refreshPlaybackUi does not start the blink itself, so after a reload
                      // during pause the elapsed time is set blinking here.
                      if (activity.mAudioService != null &&
                              activity.isPlayingPlaylist() && activity.mAudioService.getState() ==
                              PlayerState.Paused) {
                    activity.startTimeBlink();
                }
               }
        } else if ("com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Load playlist information from the activity resource files.
               activity.expandPlaylist();
        } else if ("com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except that nothing is saved and the spinner is
            // hidden even when no playlist came back.
            boolean isServicePlaylist = activity.mAudioService != null &&
                    (activity.mAudioService.getPlaylist() == null ||
                    activity.mAudioService.getPlaylist().matches(activity.mPlaylist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist =
            		Audio160063_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.mPlaylist = playlist;
                   activity.mPlaylist.setRepeatMode(repeatMode);
                      activity.mPlaylist.setPlayOrder(shuffleMode);
                activity.syncPlaylist(activity.mPlaylist);
                activity.refreshList(activity.getListView());
                activity.updateModeIcons();
                   if (isServicePlaylist) {
                       activity.mAudioService.setPlaylist(activity.mPlaylist);
                       activity.mAudioService.refresh();
                   }
            }
            activity.hidePlaylistProgress();
        } else if ("com.JalroVik.Audio160063.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra(
            		"com.JalroVik.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING hides
                // the spinner, and a missing extra is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hidePlaylistProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * A reference to the activity to update.
     */
    final Audio160063 activity;

}
