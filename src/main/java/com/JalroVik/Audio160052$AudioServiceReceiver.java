/*
 * Updates the Audio160052 screen from audio service broadcasts. State changes switch the play and
 * pause buttons, the time blink and the seek bar. Position updates move the seek bar and current
 * time, and title or error broadcasts set the track title. Nothing changes while the service's
 * playlist does not match the activity's.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160052$AudioServiceReceiver extends BroadcastReceiver {

    final Audio160052 activity;

    public Audio160052$AudioServiceReceiver(Audio160052 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless the service's playlist matches the activity's, so
        // playback of any other playlist leaves this screen unchanged.
        if (activity.isPlayingPlaylist()) {
            if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
                String stateString =
                        intent.getStringExtra("com.JalroVik.extra.STATE");
                intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlayerState.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Playing:
                        activity.updateSeekBar();
                        Audio160052.setPlayButtonsActive(activity, true);
                        Audio160052.stopTimeBlinking(activity);
                        break;
                    case Stopped:
                        Audio160052.resetSeekBar(activity);
                        Audio160052.setPlayButtonsActive(activity, false);
                        Audio160052.stopTimeBlinking(activity);
                        // On stop, the title is blanked unless it already shows the no-track text,
                        // which is then kept.
                        if (activity.statusText != null && 
                                !activity.statusText.equals(
                                		activity.getString(
                                				R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        Audio160052.setPlayButtonsActive(activity, false);
                        // While paused the time blink runs, and the other states stop it.
                        Audio160052.startTimeBlinking(activity);
                        break;
                    // A track about to start shows its now-playing text and restarts the clock at
                    // 0:00, with the seek bar at zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getNowPlayingText());
                        }
                        Audio160052.setPlayButtonsActive(activity, true);
                        Audio160052.stopTimeBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                }
                // Any state change redraws the list, so each row is rebound with the new player
                // state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int currentPosition = intent.getIntExtra(
                            "com.JalroVik.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    activity.setTimeCurrent(
                            Audio160052.formatTime(currentPosition));
                }
            } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.JalroVik.extra.NOW_PLAYING_TEXT");
                // A missing or empty title becomes the no-track text. A title sent while the
                // service is stopped is blanked, unless the no-track text is already showing, in
                // which case the sent title is shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                        PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no update here
            } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
                // Error text replaces the title; a broadcast without a message leaves the title as
                // it is.
                String errorMessage = intent.getStringExtra(
                        "com.JalroVik.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
