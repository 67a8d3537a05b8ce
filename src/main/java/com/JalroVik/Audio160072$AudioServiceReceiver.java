/*
 * Turns audio-service broadcasts into updates of the activity's playback controls: the play and
 * pause buttons, the seek bar, the elapsed time, the blinking time display and the track title.
 * Nothing is done unless the activity's playlist matches the one the service holds, so progress
 * from another playlist never reaches this screen. State changes also redraw the list rows,
 * position changes move the seek bar, and now-playing text or error messages replace the title.
 * The receiver reads and writes the activity's package-visible fields directly, and the activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160072$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and static helpers this receiver drives; it is held for the receiver's
     * whole life.
     */
    final Audio160072 activity;

    public Audio160072$AudioServiceReceiver(Audio160072 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlaybackHere()) {
            if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.JalroVik.extra.STATE");
                intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the state extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button and rewinds the seek bar and the elapsed
                    // time to zero before the new track's position is known.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio160072.showPlayPauseState(activity, true);
                        Audio160072.stopTimeBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio160072.resetProgress(activity);
                        Audio160072.showPlayPauseState(activity, false);
                        Audio160072.stopTimeBlinking(activity);
                        // The title is blanked only when it shows something other than the
                        // no-track placeholder, so the placeholder survives a stop; a null
                        // statusText leaves the view untouched.
                        if ((activity.statusText != null) &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio160072.isRefreshEnabled();
                        activity.updateProgressUi();
                        Audio160072.showPlayPauseState(activity, true);
                        Audio160072.stopTimeBlinking(activity);
                        break;
                    case Paused:
                        Audio160072.showPlayPauseState(activity, false);
                        // The time blink runs while paused and is stopped by the other
                        // states.
                        Audio160072.startTimeBlinking(activity);
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so they reflect the playlist's new
                // state; the other actions skip this step.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.JalroVik.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(Audio160072.formatTime(seekPosition));
                } else {
                    Audio160072.isPollingEnabled();
                }
            } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio160072.isTitleTrackingEnabled();
                String status = intent
                        .getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track placeholder. A real text that arrives
                // while the service is stopped blanks the title instead, as the Stopped case does,
                // unless the placeholder is already shown.
                if ((status == null) || (status.length() == 0)) {
                    status = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlayerState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(com.JalroVik.R.string.no_track))) {
                    status = "";
                }
                activity.setTrackTitle(status);
            } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
                String msg = intent
                        .getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title in place.
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
