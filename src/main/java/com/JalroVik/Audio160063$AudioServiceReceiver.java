/*
 * Turns playback broadcasts from the audio service into updates of the list activity's controls:
 * play and pause button visibility, the seek bar, the elapsed time and its blinking, and the track
 * title. The activity passes itself to the constructor, registers the receiver in onStart for
 * state, position, now-playing text, track and error actions, and unregisters it in onStop. Each
 * broadcast is dropped unless the activity's playlist matches the one the service is playing, so a
 * service busy with another list leaves this screen untouched.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A {@link BroadcastReceiver} to listen for {@link AudioService}
 * events.
 */
public class Audio160063$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Create a receiver that updates an {@link Audio160063}'s UI.
     * @param anActivity The {@link Audio160063} using
     * this receiver.
     */
    public Audio160063$AudioServiceReceiver(Audio160063 anActivity) {
        super();
        // The activity's package-visible fields, such as mAudioService, mSeekBar and mStatusText,
        // are read and written straight through this reference.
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
        // isPlayingPlaylist needs a bound service and a playlist that matches the service's, so
        // events arriving before the bind completes are ignored.
        if (activity.isPlayingPlaylist()) {
            // Process the event.
            if ("com.JalroVik.broadcast.STATE_CHANGED".equals(
                    action)) {
                String playerState =
                        intent.getStringExtra("com.JalroVik.extra.STATE");
                intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws for any other string, including a missing extra.
                PlayerState state = PlayerState.valueOf(playerState);
                switch (state) {
                // Preparing a new track shows its title, switches play to pause when this playlist
                // is the service's, stops any blink and zeroes the seek bar and elapsed time.
                case Preparing:
                    if (activity.mAudioService != null) {
                        activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    activity.stopTimeBlink();
                    if (activity.mSeekBar != null) {
                        activity.mSeekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayButtons(false);
                    activity.stopTimeBlink();
                    // The title is cleared only when it shows something other than the 'no track'
                    // text, so that placeholder survives a stop.
                    if (activity.mStatusText != null &&
                            !activity.mStatusText.equals(
                            activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // refreshPlaybackUi reloads duration, position and the seek listener, and
                    // schedules the next progress update while playing.
                    activity.refreshPlaybackUi();
                    activity.updatePlayButtons(true);
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    // Only the paused state starts the elapsed-time blink; the other handled
                    // states stop it.
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                // Update list item enabled / disabled graphics.
                BaseAdapter ad =
                        (BaseAdapter) activity.getListAdapter();
                // Redrawing the rows lets the adapter show the new state on each item.
                if (ad != null) {
                    ad.notifyDataSetChanged();
                }
            } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(
                    action)) {
                // Update elapsed audio and seekbar position.
                if (activity.mSeekBar != null) {
                    // The position uses the same units as the seek bar's maximum, which
                    // refreshPlaybackUi sets from the service's duration.
                    int position = intent.getIntExtra(
                            "com.JalroVik.extra.SEEK_POSITION", 0);
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                // Update track title.
                String trackTitle =
                    intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
                // A missing or empty title becomes the 'no track' text.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.mAudioService != null &&
                        activity.mAudioService.getState() ==
                        PlayerState.Stopped &&
                        activity.mStatusText != null &&
                        !activity.mStatusText.equals(
                        activity.getString(R.string.no_track))) {
                    // While the service is stopped a new title is blanked unless the current text
                    // is the 'no track' placeholder, matching what the Stopped case above leaves
                    // on screen.
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
                // Display an error message.
                String errorMessage = intent.getStringExtra(
                        "com.JalroVik.extra.ERROR_MESSAGE");
                // An error broadcast without a message changes nothing.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The {@link Audio160063} to update.
     */
    final Audio160063 activity;

}
