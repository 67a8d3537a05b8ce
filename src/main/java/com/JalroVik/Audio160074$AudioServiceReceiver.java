/*
 * Relays playback broadcasts from the audio service into the owning Audio160074 activity's
 * controls, and acts only while the activity's playlist matches the one the service holds. The
 * action string selects the branch. A state change switches the play/pause buttons, the time
 * blinking, the seek bar and the title, then makes the list redraw. A position update moves the
 * seek bar and the current-time label, and now-playing or error text replaces the title. The
 * receiver reads and writes the activity's package-visible fields (audioService, seekBar,
 * statusText) directly, so those fields must stay reachable from this class.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio160074$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields every branch updates; assigned once by the constructor.
     */
    final Audio160074 activity;

    public Audio160074$AudioServiceReceiver(Audio160074 activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action;
        action = intent.getAction();
        // isPlayingThisPlaylist needs a bound service and an activity playlist that matches the
        // service's playlist. When it is false, every action is ignored, including errors, so a
        // broadcast about another playlist leaves this screen untouched.
        if (activity.isPlayingThisPlaylist())
            if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.JalroVik.extra.STATE");
                intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so senders must send the
                // exact name of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state)
                {
                case Preparing:
                	// Preparing shows the playing layout straight away and zeroes the progress, so
                	// the previous track's time is not left on screen while the new one loads.
                	if (activity.audioService != null)
                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Playing:
                    Audio160074 audio160074 = activity;
                    // Playing reads the duration, position and title from the service through
                    // refreshPlaybackUi, which also posts the periodic progress updater while the
                    // service plays.
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;

                case Paused:
                	activity.updatePlayPauseButtons(false);
                	// Only Paused starts the current-time blinking; Preparing, Playing and Stopped
                	// all stop it and make the label visible again.
                	activity.startBlinking();
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    // The title is blanked only when it holds something other than the no-track
                    // string, so that placeholder survives a stop. The NOW_PLAYING_TEXT_CHANGED
                    // branch below applies the same rule.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    	activity.setTrackTitle("");
                    break;

                default:
                    break;
                }
                // The list rows are redrawn after any state change, including states that fall
                // through to default. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                	// SEEK_POSITION defaults to 0 when it is absent. The label uses the same
                	// TimeFormatter as refreshPlaybackUi, so both always show the same format.
                	int seekPosition = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(seekPosition);
                	String timeText = TimeFormatter.format(seekPosition);
                	activity.setCurrentTime(timeText);
                } else {
					Audio160074 audio160074 = activity;
                }
            } else
            if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
				Audio160074 audio160074 = activity;
                String nowPlayingText = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Non-empty text is blanked when
                // the service is Stopped and the current title is not already the no-track string,
                // which mirrors the Stopped case above.
                if (!(nowPlayingText != null) || nowPlayingText.length() == 0)
                	nowPlayingText = activity.getString(R.string.no_track);
                else
                if (activity.audioService != null)
                {
                	PlayerState state = activity.audioService.getState();
                	if (state == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    	nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action))
            {
                // track changes need no handling here
            } else
            if ("com.JalroVik.broadcast.ERROR".equals(action))
            {
                // A broadcast without a message leaves the title as it was.
                String errorText = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
                if (errorText != null)
                    activity.setTrackTitle(errorText);
            }
    }
}
