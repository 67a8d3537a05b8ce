/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is taken from
 * the manager and given the activity's repeat mode and play order. It is then synced to the
 * service, the list is rebound and the mode indicators are updated. A load also saves the playlist
 * and refreshes the progress display. A failed load triggers expansion, and expansion or an
 * expanding error hides the progress indicator.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160070$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio160070 activity;

    public Audio160070$PlaylistManagerReceiver(Audio160070 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.JalroVik.Audio160070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so the service is updated only when it is bound and its
            // playlist is absent or matches the activity's. A service holding a different playlist
            // keeps it. The check runs before activity.playlist is replaced, so it compares
            // against the old list.
            boolean updateService = true;
            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            // The modes are read before activity.playlist changes and are then set on the new
            // list.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio160070_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, the service and the list untouched.
            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio160070.syncServicePlaylist(activity, activity.playlist);
                Audio160070.rebindListAdapter(activity, activity.getListView());
                Audio160070.updateModeIndicators(activity);

                // save the loaded playlist
                activity.savePlaylist();

                // This also runs when the service had no playlist at all, giving it the new one.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio160070.isRefreshEnabled();
                //  ensure current track metadata is displayed appropriately
                activity.updateProgressUi();
                Audio160070.isPollingEnabled();

                // A paused service playing this playlist gets the time blink, as the PAUSED
                // state broadcast would set it.
                if (activity.audioService != null && activity.isPlaybackHere()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio160070.startTimeBlinking(activity);
                }
                Audio160070.isCacheTrackingEnabled();
            }
        } else if ("com.JalroVik.Audio160070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding the playlist.
            activity.expandPlaylist();
        } else if ("com.JalroVik.Audio160070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio160070_PlaylistManager.getCurrentPlaylist();

            // This mirrors the load branch without saving the playlist or refreshing the progress
            // display.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio160070.syncServicePlaylist(activity, activity.playlist);
                Audio160070.rebindListAdapter(activity, activity.getListView());
                Audio160070.updateModeIndicators(activity);

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio160070.isCacheTrackingEnabled();
            }
            // Runs even when the manager returned no playlist, so the progress indicator is
            // dismissed either way.
            activity.hideProgress();
        } else if ("com.JalroVik.Audio160070.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf needs an exact PlaylistStatus name. Only ERROR_EXPANDING acts, hiding
                // the progress as a finished expansion does; other statuses are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
