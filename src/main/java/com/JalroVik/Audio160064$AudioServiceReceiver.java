/*
 * Turns the audio service's broadcasts into updates of the activity's play-back controls: the play
 * and pause buttons, the seek bar, the current time and the track title. Each broadcast is handled
 * only while the activity's playlist matches the one the service holds. The intent action then
 * picks the branch. State changes also tell the list adapter to redraw, so the rows follow the new
 * player state. The receiver reads and writes the activity's package-private fields directly, and
 * those views can still be null, so each use is checked first.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the {@link AudioService} broadcasts for the 
 * {@link Audio160064} activity and updates its play-back controls.
 */
public class Audio160064$AudioServiceReceiver extends BroadcastReceiver {

    /** The activity using this receiver in its play-back user interface. */
    final Audio160064 activity;
    
    /**
     * Creates a broadcast receiver for the {@link AudioService} class.
     * @param listActivity the activity to update
     */
    public Audio160064$AudioServiceReceiver(final Audio160064 listActivity) {
        activity = listActivity;
    }

    /**
     * Runs on the main thread for each broadcast that passes the filter registered in the
     * activity's onStart(). A TRACK_CHANGED action is in that filter but matches none of the
     * branches below, so it has no effect.
     */
    @Override
    public void onReceive(
                final Context context,
                final Intent intent
                ) {
        String action = intent.getAction();

        // broadcasts for playlists other than this activity's are ignored
        if (activity.isPlayingThisPlaylist()) {
        // The STATE extra holds the name of a PlayerState constant. It drives the play and pause
        // buttons, the seek bar and the blinking of the time label.
        if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
            
            String playerState = intent.getStringExtra(
                    "com.JalroVik.extra.STATE");

            intent.getIntExtra(
                    "com.JalroVik.extra.PLAYER_TYPE",
                    0);

            // valueOf needs the exact constant name. A missing extra or an unknown name throws
            // here, and nothing in this method catches it.
            PlayerState state = PlayerState.valueOf(playerState);
            
            switch (state) {
                // A track that is being prepared shows the pause button and rewinds the seek bar
                // and time label to the start. The title is taken from the service only when the
                // activity is bound. updatePlayPause(true) still shows play if another playlist is
                // playing.
                case Preparing: {
                    if (activity.audioService != null)
                        activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());

                    activity.updatePlayPause(true);

                    activity.showCurrentTime();
                    
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                }
                    break;
                case Stopped: {
                    // resetSeekBar() looks the seek bar up itself when the field is null, so the
                    // rewind happens even before refreshSeekBar() has run.
                    activity.resetSeekBar();

                    activity.updatePlayPause(false);
                            
                    activity.showCurrentTime();

                    // The title is blanked only when it is not already the no-track text, so that
                    // placeholder stays visible after stopping.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                }
                    break;
                case Playing: {
                    // this catches up the progress indicator
                    activity.refreshSeekBar();
                    
                    // Playing shows the pause button and stops any blinking that the Paused branch
                    // started.
                    activity.updatePlayPause(true);
                            
                    activity.showCurrentTime();
                }
                    break;
                case Paused: {
                    activity.updatePlayPause(false);
                    
                    // blinks the track time while paused
                    activity.blinkCurrentTime();
                }
                    break;
                default:
                    break;
            }
            
            // Each row shows its track's state, so the adapter is told to redraw after every state
            // change. getListAdapter() is null until updateList() has set an adapter.
            BaseAdapter adapter = (BaseAdapter)
                    activity.getListAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
            // The position is given to setProgress as it arrives. refreshSeekBar() set the bar's
            // maximum to the track duration, so both values use the same unit.
            if (activity.seekBar != null) {
                int position = 
                        intent.getIntExtra(
                                "com.JalroVik.extra.SEEK_POSITION",
                                0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(
                        TimeFormatter.format(position));
            }
        } else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                action)) {
            String title = intent.getStringExtra(
                    "com.JalroVik.extra.NOW_PLAYING_TEXT");
            
            // A missing or empty title falls back to the no-track text.
            if (title == null || title.length() == 0) {
                title = activity.getString(R.string.no_track);
            } else {
                // When the service is stopped and the title was already changed away from the
                // placeholder, the new title is blanked instead. This keeps the same rule as the
                // Stopped branch.
                if (activity.audioService != null
                        && activity.audioService.getState() 
                            == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                    title = "";
                }
            }
            activity.setTrackTitle(title);
        } else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
                 String message = 
                         intent.getStringExtra(
                                 "com.JalroVik.extra.ERROR_MESSAGE");

                 // A missing message leaves the title unchanged. Any other error text replaces the
                 // title.
                 if (message != null) {
                 activity.setTrackTitle(message);
            }
        }
    }} // end onReceive(...)
}
