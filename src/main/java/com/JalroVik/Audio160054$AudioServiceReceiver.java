/*
 * Relays the audio service's broadcasts into the activity's controls, and only while the
 * activity's playlist is the one loaded in the service. A state change sets the play/pause
 * buttons, the blinking time view, the seek bar and the title, then redraws the list rows.
 * Position, now-playing text and error broadcasts update the seek bar, the current time or the
 * title. All work is done through the activity's package-private fields and setters.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

/** Handles play status updates. */
public class Audio160054$AudioServiceReceiver extends BroadcastReceiver {
    
    /** Our activity. */
    final Audio160054 activity;
    
    /**
     * Constructor.
     * @param theActivity Our current activity.
     */
    public Audio160054$AudioServiceReceiver(Audio160054 theActivity) {
        // The activity registers this receiver in onStart and unregisters it in onStop, so these
        // callbacks reach the activity only while it is started.
        activity = theActivity;
    }

    /** Handles the broadcast. */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
    
        String action = intent.getAction();

        // Ignore broadcasts unless our playlist is the one playing.
        if (!activity.isPlayingPlaylist()) {
            // This gate covers every action below, error and title broadcasts included.
            // isPlayingPlaylist needs both the service and the playlist to be non-null, so no
            // update is made before the service is connected.
            return;
        }
        
        if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
        
            String stateString = 
                intent.getStringExtra("com.JalroVik.extra.STATE");
            intent.getIntExtra(
                    "com.JalroVik.extra.PLAYER_TYPE", 
                    0);
            
            // valueOf throws if the STATE extra is missing (NullPointerException) or does not name
            // a PlayerState constant, so the sender must always include a valid name.
            PlayerState state = PlayerState.valueOf(stateString);
            switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());
                    }
                    // Preparing already counts as playing for the buttons, so the pause button
                    // shows before the first audio arrives.
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeBlinker != null
                            && activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // The previous track's position is cleared here so the bar and label start
                    // from zero for the new track.
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped: 
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeBlinker != null
                            && activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when it is not already the no-track text. A title
                    // set to "No Track" by a NOW_PLAYING_TEXT_CHANGED broadcast therefore stays
                    // visible after a stop.
                    if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updateSeekBar reads the duration and position from the service and, while it
                    // is playing, posts the one-second progress updater again.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeBlinker != null
                            && activity.currentTimeView != null) {
                        activity.timeBlinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeBlinker != null) {
                        // Only Paused starts the blinker, which toggles the current-time view. The
                        // other branches stop it and force the view visible, so the time never
                        // stays hidden after a pause ends.
                        activity.timeBlinker.start();
                    }
                    break;
                default:
                    break;
            }
            
            // Refresh the list.
            BaseAdapter adapter = (BaseAdapter)
                    activity.getListAdapter(); 
            if (adapter != null) {
                // Rows are redrawn after every state change so their per-track display follows the
                // new state.
                adapter.notifyDataSetChanged();
            }
        } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                int position = intent.getIntExtra(
                    "com.JalroVik.extra.SEEK_POSITION", 0);
                // The bar's maximum was set to the service duration in updateSeekBar, and the
                // position uses the same units. The same value is formatted for the label.
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(
                    TimeFormatter.format(position));
            }
        } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String status = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
            // Nothing playing, show "No Track."
            if (status == null || status.length() == 0) {
                // An empty or missing text becomes the no-track string. For example, "" becomes
                // "No Track".
                status = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                && activity.audioService.getState() == PlayerState.Stopped) {
                // Stopped: clear the text unless it already shows "No Track".
                if (activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // A non-empty text sent while the service is stopped is blanked, unless the
                    // title already shows no-track, in which case the incoming text is shown.
                    status = "";
                }
            }
            activity.setTrackTitle(status);
        } else if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do.
        } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title unchanged.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
