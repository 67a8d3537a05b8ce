package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation for binding to our playback service.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio160072 audio;

    AudioServiceConnection3(Audio160072 activity)
    {
        audio = activity;
    }

    /**
     * Stores the service and marks it bound before controls are refreshed or synced.
     */
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateProgressUi();

        // handle paused state

        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio160072.startTimeBlinking(audio);
        }

        // sync the playlist with the service

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist temp = audio.audioService.getPlaylist();

            // A non-empty service playlist with the same items replaces the activity's own, so
            // both share one object. A different non-empty list is left untouched, and an empty or
            // null one is replaced by the activity's playlist.
            if (temp != null && temp.size() != 0)
            {
                if (audio.playlist.matches(temp))
                {
                    audio.playlist = temp;
                    audio.audioService.refresh();
                    audio.audioService.setMode(Audio160072.class.getName());

                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(temp);
                }
            }
            else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setMode(Audio160072.class.getName());
            }


            // start the first track on a fresh start
            if (audio.initialLoad)
            {
                // On a fresh start the first track plays once the service is bound and the
                // playlist synced.
                Audio160072.playFirstTrack(audio);
                Audio160072.clearInitialLoad(audio);
            }
        }

        Audio160072.updateModeIndicators(audio);
    }

    /**
     * Only serviceBound is cleared; audioService keeps its old reference.
     */
    public void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }
}
