/*
 * Shows a playlist of tracks as a list with playback controls and drives a bound audio service and
 * a cache service from it. onStart binds both services, registers three broadcast receivers and
 * refreshes the controls; onStop unbinds, unregisters, drops cached views and, for an expandable
 * playlist, saves it. The playlist is either built directly from resource arrays or loaded and
 * expanded by a playlist manager service, whose results come back through the playlist-manager
 * receiver. Buttons, list clicks and menus become intents to the audio service, while shuffle and
 * repeat modes live in shared preferences and are copied to both the activity's and the service's
 * playlists. Track details are fetched by background tasks started when the progress dialog is
 * prepared, and they are shown in a second dialog whose fields survive recreation through the
 * saved-state bundle.
 */
package com.JalroVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio160061 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabledFlag = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();    

    /**
     * -1 means not yet resolved; onCreate replaces it with UiHelper.getThemeId, and the value is
     * then used for the action bar theme and for the app name in share text.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One toast reused by showStatusToast, so quick mode changes replace the shown text rather
     * than stacking separate toasts.
     */
    private Toast statusToast = null;
    boolean serviceReady;
    /**
     * onStart binds only while both bind flags are false; onStop unbinds both connections if
     * either is true and then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind request is issued in onStart or playTrack, so a second onStart before onStop
     * does not bind again.
     */
    private boolean serviceBinding = false;
	
	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll offset.
	 */
	private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    CacheSyncTaskV2 loadTask;
    /**
     * Context-menu features: ringtone, notification and alarm start off and share starts on. Each
     * flag gates both the item added in onCreateContextMenu and the action in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    boolean timeShown = false;

    /**
     * Last text given to setTrackTitle. It is saved under "StatusText", and the audio receiver
     * compares it with the no_track string before blanking the title.
     */
    String statusText;
    /**
     * Track-info dialog contents, filled by setTrackInfo and read by onPrepareDialog; all of them
     * are saved and restored so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Description scroll offset captured in onSaveInstanceState; onCreate restores it, with 0 when
     * nothing was saved.
     */
    int trackInfoScrollY;
    /**
     * Compared by isNewMetadata with a live stream's URI: a match skips the HTTP info fetch and
     * posts empty stream info. It is also saved and restored across recreation.
     */
    volatile String lastBad7Html;

	/**
	 * Item whose details are being fetched for dialog 3. It is saved under "GettingTrackInfo", and
	 * finding it on restore makes onCreate reload the playlist with a zero max age.
	 */
	AudioItem pendingItem;
    /**
     * Running track-info task; onDestroy cancels it, and postTrackInfo or an asset-open failure
     * clear it.
     */
    InfoLoadTask infoTask;

    
    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on that
     * thread's looper.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The list this activity shows. It may be a different object from the service's playlist, so
     * the code compares the two with matches() rather than by identity.
     */
    Playlist playlist;
    
	
    TextView timeCurrentView;
    /**
     * Re-found by refreshPlaybackControls and resetSeekBar and cleared in onStop, so the receivers
     * must null-check it.
     */
    SeekBar seekBar;
    
    /**
     * Control views looked up lazily by their setters and by updatePlayPauseButtons; the title
     * view is also set to null on purpose so the next update reloads the title.
     */
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundFrostingView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    	
	/**
	 * Null until a service connection supplies it; onDestroy sets audioService back to null, so
	 * each use is null-checked.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; each is given
     * this activity.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection6(this);

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no display is returned.
     */
    private int lastRotation = -1;
    
	/**
	 * True only on a create without saved state. bindPlaylistAdapter uses it once to start track 0
	 * when the service is idle, then clears it.
	 */
	boolean initialLoad;
	InfoLoadTask expandTask;
	private boolean playlistExpandable; // True if playlist can be auto-expanded.
	private boolean needRefreshAction; // True if the refresh action is shown.
    
	/**
	 * Added to list positions to get playlist indexes. Nothing in this class changes it from 0, so
	 * list row 3 is playlist item 3.
	 */
	private int listOffset = 0;
    
    /**
     * Blinks the current-time label while playback is paused: startTimeBlinking starts it, and
     * stopTimeBlinking stops it and forces the label visible.
     */
    AutoHideTimer timeBlinker = new AutoHideTimer(new ControlBlinkRunnable(this));
    /**
     * Posted on the seek bar one second after refreshPlaybackControls runs while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);
	/**
	 * Remembers a request to show refresh progress that came before the refresh menu item existed;
	 * onCreateOptionsMenu shows the progress once the item is found.
	 */
	private boolean progressWhenReady;
	
    /**
     * Saved and restored. It gates filling dialog 2, and on create it forces a reload with zero
     * max age.
     */
    boolean showingTrackInfo;

	/**
	 * Registered in onStart only while null, then unregistered and nulled in onStop, so each start
	 * registers fresh instances.
	 */
	private Audio160061$AudioServiceReceiver audioServiceReceiver;
	private Audio160061$SetRingtoneReceiver setRingtoneReceiver;
	private Audio160061$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Null when the refresh action was removed from the menu or the menu has not been created yet.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;

	/**
	 * List scroll state kept between onRestoreInstanceState and onResume, and also written in
	 * onSaveInstanceState.
	 */
	private Parcelable savedListState;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
	 */
	private boolean shareActionVisible = true;
	
	// Builds the "listening to" text for an item.
    private String buildNowPlayingText(AudioItem item) {
        // Stays empty for a null item, which still gets formatted through listening_to below.
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", no album, artist "X", year "1999" gives "Song (X, 1999)";
                // an album "A" alone gives "Song (A)".
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }
                // A shareable URI follows after one space, for example "Song (A)" followed by a
                // space and the URI.
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // An untitled item falls back to its URI, or to an empty string; the URI is then
                // not appended a second time.
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
            }
        }
        // Every path ends here, so the returned text always comes from the listening_to format
        // string.
        return getString(R.string.listening_to, text);
    }

    // Fills the track info fields from the item and its stream metadata.
    void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is compared by reference, so only that instance counts as having no
        // stream data. The item must not be null, because its title is read on both paths.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the dialog title is the item title, two line separators (one
            // blank line), then the song title.
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Any nonzero stream status shows as online. Listener counts and bitrate each use
            // their own format string, and the lines are joined with the system line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here; only the title, the stream details and
        // the description come from the inputs.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCached(String path) {
        // True only when a cache service is bound, the path is non-empty and the file the service
        // maps it to exists. A null or empty path returns false without calling the service.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    // Hands the playlist to the audio service, keeping the service's current track.
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist yet gets the new one directly, with no index or player
            // state copied.
            Playlist streamPlaylist = audioService.getPlaylist();
            if (streamPlaylist != null) {
                Playlist.resetCache();
                // If the service already holds this activity's playlist object, only its player
                // state is copied across.
                if (streamPlaylist != playlist) {
                    // A service playlist with different contents is left alone; the return here
                    // also skips setPlaylist and refresh.
                    if (!streamPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when it still points at the item the
                    // service reports as current. Otherwise that item is looked up in the new
                    // playlist, first as an item and then by URI. Example: the service's index 2
                    // no longer holds its current item, which sits at 5 in the new list, so index
                    // becomes 5.
                    int index = streamPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(streamPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index the new playlist rejects, including -1, leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's state, so list rows can show whether the
                // track is playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    void stopTimeBlinking() {
        // Nothing happens until setTimeCurrent has cached the time view, so the label is forced
        // visible only after that.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void resetSeekBar() {
        // Re-finds the seek bar when onStop has cleared it, then shows position zero and 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    void startTimeBlinking() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    void updateIndicators() {
        // Both modes are read from shared preferences, not from the playlist, before the two icons
        // are redrawn.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// LifecycleHelper sees the back press before the default handling finishes the activity.
    	LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int i = v.getId();
            // Play first gives the activity's playlist to the service, so playback switches to
            // this list, and then starts at its current index (0 without a playlist).
            if (i == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.JalroVik.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (i == R.id.prev) {
                // When the service is on another playlist, prev and next only move this playlist's
                // current index and redraw the list; no playback starts.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle; the string shown confirms the new mode.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are the raw list positions set in onCreateContextMenu, and group ids select the
        // action.
        int whichChild = item.getItemId();
        boolean result = false;
        
        // An item id of -1 carries no list position, so the framework handles it.
        if (whichChild == -1) {
            result = super.onContextItemSelected(item);
        } else {
            int groupId = item.getGroupId();
            // Example: with listOffset 0, the menu for the fifth row (position 4) acts on playlist
            // item 4.
            int position = listOffset + whichChild;
            switch (groupId) {
                case 1:
                    // Ringtone
                    if (ringtoneEnabled) {
                        // Each ringtone group passes its RingtoneManager type; a disabled feature
                        // still reports the item as handled.
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2:
                    // Notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3:
                    // Alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist
                                    .getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // An empty text falls back to listening_to with the app name.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, 
                                            UiHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast
                                    .makeText(this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                // Stores the item and shows progress dialog 3; preparing that dialog starts the
                // fetch for pendingItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                // Cacheable items that are not live streams are downloaded through the bound cache
                // service, or by starting AudioCacheService with a DOWNLOAD intent when none is
                // bound. The last downloadItem argument and the AUTOPLAY extra are true here and
                // false in group 12.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            PlayerType type = audioItem.getType();
                            if (!type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.downloadItem(audioItem
                                            .getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.JalroVik.AudioCache.action.DOWNLOAD", 
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.JalroVik.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.JalroVik.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            PlayerType type = audioItem.getType();
                            if (!type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.downloadItem(audioItem
                                            .getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.JalroVik.AudioCache.action.DOWNLOAD", 
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.JalroVik.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.JalroVik.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem
                                    .getUri());
                        }
                    }
                    result = true;
                    break;
                case 14:
                    playTrack(position);
                    result = true;
                    break;
                case 15:
                    playTrack(position);
                    result = true;
                    break;
                // Pause (16) and stop (17) act only when the service plays this playlist and the
                // chosen row is its current track; autoplay is turned off before the intent is
                // sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playNow = playlist != null && playlist.matches(audioService.getPlaylist());
                        if (playNow && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    result = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playNow = playlist != null && playlist.matches(audioService.getPlaylist());
                        if (playNow && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    result = true;
                    break;
                // For the current track of the playing playlist, the service seeks to 0 and the
                // cached progress is reset. For any other track only the cached progress is reset,
                // which needs the cache service. The list is redrawn only when one of these
                // happened.
                case 18 :
                    if (audioService != null && playlist != null) {
                        boolean change = false;
                        boolean playNow = playlist != null && playlist.matches(audioService.getPlaylist());
                        if (playNow && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItemUri(position), 0);
                            }
                            change = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                            change = true;
                        }
                        if (change) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                
                // Deletes the cached copy, through the bound service or a DELETE intent to
                // AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem
                                        .getUri());
                            } else {
                                Intent intent = new Intent("com.JalroVik.AudioCache.action.DELETE", 
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.JalroVik.extra.FROM_URI", audioItem
                                        .getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                default:
                    // Unknown groups return the superclass result straight away.
                    return super.onContextItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires the controls, sets up the action bar and list, restores saved fields, and then
        // either requests a playlist load or builds the playlist in place.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
    	// The controls layout is inflated into the stub; if that yields no view, the stub is
    	// hidden.
    	ViewStub music_controls = (ViewStub)findViewById(R.id.music_controls);
    	if (music_controls != null) {
    		music_controls.setLayoutResource(R.layout.music_controls);
            music_controls.setInflatedId(-1);
            View view2 = music_controls.inflate();
            if (view2 == null) {
                music_controls.setVisibility(View.GONE);
            } else {
                try {
                	TextView title_text = (TextView)view2.findViewById(R.id.track_title);
                	if (title_text != null) {
    	                title_text.setTextColor(ColorParser.parseColor("#bebebe"));
                	}
                } catch (IllegalArgumentException e) {
                	// Keep the default color.
                }
            }
        }        
                
        // Play and pause are cached because updatePlayPauseButtons toggles them; all controls
        // route to onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        // The theme id must be resolved before it is applied to the action bar below.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
    	    boolean indeterminateProgress = false;
    	    boolean showHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
    	    UiHelper.setupActionBar(bar, indeterminateProgress, showHomeAsUp);
            UiHelper.applyTheme(this, bar, themeId);
        }
        
        ListView lv = getListView();
        // Long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
                        
        boolean reloaded = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBad7Html;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track-info request marks the state as reloaded, which forces a reload with
            // zero max age below.
            if (pendingItem != null) {
                reloaded = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once instead of waiting for a now-playing broadcast.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            // A progress request made before the menu existed is carried over along with the
            // refresh-action flags.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        initialLoad = savedInstanceState == null;
 
        // When the manager is not busy, an expandable playlist is requested from the manager
        // service, and the result arrives through the receiver. Otherwise the playlist is built
        // from resource arrays on this thread.
        if (!Audio160061_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, 
            		R.array.Audio160061_track_types, 
            		R.array.Audio160061_track_files);
        	// Showing track info or a pending request passes a max age of 0 instead of one day.
        	if (playlistExpandable) {
            	needRefreshAction = true;
                long maxAgeMillis = 86400000; // Reload if playlist > 1 day old
                if (showingTrackInfo || reloaded) {
                    maxAgeMillis = 0;
                }
        		loadPlaylist(maxAgeMillis);
            } else {
                // Load from main thread.
        		playlist = new PlaylistExpander(this)
        			.setPath("Audio160061/playlist_630410_620729_160061")
        			.setResources(this, R.array.Audio160061_track_files,
                                R.array.Audio160061_track_titles,
                                R.array.Audio160061_track_descriptions, 
        			            R.array.Audio160061_track_types)
                	.setSource(PlaylistSource.AUTOMATIC)
                	.setPlayOrder(getShuffleMode())
                	.setRepeatMode(getRepeatMode())
                	.setOwner(getClass().getName())
                	.build();
        		// The playlist built from resources is bound at once; no load request is sent on
        		// this path.
        		bindPlaylistAdapter(lv);
        	}
        } else {
        	// Loading or expanding is already under way.
        	if (savedInstanceState == null) {
                // On a fresh create while loading is already under way, expandability is computed
                // again; after recreation the restored flags are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio160061_track_types, 
                		R.array.Audio160061_track_files);
                needRefreshAction = playlistExpandable;
        	}
        	// An expand already in progress shows refresh progress, which waits in
        	// progressWhenReady until the menu exists.
        	if (Audio160061_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast assumes the menu comes from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The item id is the raw list position without listOffset;
                    // onContextItemSelected adds the offset back.
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    // A null item still gets a header, using the generic title.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtone also needs a phone radio, and hasPhoneRadio treats a missing telephony
                // manager as having one.
                if (ringtoneEnabled && hasPhoneRadio()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 3 is an indeterminate progress shown while track info loads, 0 is the about
        // dialog, and 2 is the track-info dialog built around trackInfoView.
        switch (id) {
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(
                		R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new CancelTaskListenerV2(this));
                dialog = progressDialog;
                break;
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
    			// The view is created once per dialog creation, and onPrepareDialog fills the same
    			// view each time dialog 2 is shown.
    			trackInfoView = LayoutInflater.from(this)
    					.inflate(R.layout.audio_track_info, null);
            	dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
            	.setView(trackInfoView)
            	.setPositiveButton(android.R.string.ok, 
            			new DialogClickListenerV2(this))
                        .setOnCancelListener(
                        new DialogCancelListenerV2(this))
                        .create();
            	break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, so its text reflects the track at the time
        // the menu was created.
        if (shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider;
                actionProvider = (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
    	inflater.inflate(R.menu.default_options_menu, menu);
    	
    	// The refresh item is kept only when needRefreshAction is set; a progress request
    	// remembered before the item existed is applied now.
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressWhenReady) {
    			showRefreshProgress();
    		}
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService;
        
        // A running info task is cancelled and dropped together with its pending item.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundFrostingView != null) {
            backgroundFrostingView.setImageDrawable(null);
            backgroundFrostingView.setBackgroundDrawable(null);
            backgroundFrostingView = null;
        }
        
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus listOffset gives the track index; negative indexes are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
            // Shuffle choices leave handled false, so the item is also passed on to
            // UiHelper.handleOptionsItem and then to super.
            case (R.id.shuffle_mode_on): {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case (R.id.shuffle_mode_off): {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            // Repeat choices count as handled only with a playlist; otherwise they go on to
            // UiHelper.handleOptionsItem.
            case (R.id.repeat_mode_off): {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case (R.id.repeat_mode_single): {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case (R.id.repeat_mode_all): {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case (R.id.goto_current_track): {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Stop always counts as handled, even with no service bound.
            case (R.id.stop): {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case (R.id.refresh): {
                // The list position is saved first so bindPlaylistAdapter can restore it when the
                // expanded playlist is bound again.
                saveListPosition();
            	expandPlaylist();       	
                handled = true; // Always "handle", even if failure is displayed later
                break;
            }
            case (R.id.share): {
                // Built at click time, so the text describes the track current at that moment.
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
        }
    	// Unhandled items go to UiHelper and then to the superclass, stopping at the first that
    	// returns true.
    	return handled || UiHelper.handleOptionsItem(this, item) ||
    	        super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
    	// Saving the scroll position on every pause lets bindPlaylistAdapter restore it later.
    	saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is filled only while showingTrackInfo is set and trackInfoView exists. Each
        // section (artist, album, year, stream, description) shows its heading, divider and text
        // when its text is non-empty, and hides all three otherwise.
        if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
	            TextView textView =
	                    (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (textView != null) {
	                // An empty title shows track_has_no_title instead.
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                    textView.setText(trackInfoTitle);
	                } else {
	                    textView.setText(getString(R.string.track_has_no_title));
	                }
	            }
	            
	            View heading = trackInfoView.findViewById(R.id.artist_heading);
	            View line = trackInfoView.findViewById(R.id.artist_line);
	            textView =
	                    (TextView)trackInfoView.findViewById(R.id.artist_text);
	            // setTrackInfo always clears artist, album and year, so after it these three
	            // sections are hidden.
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoArtist);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	            } else {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}	            	
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	            }
	            
	            heading = trackInfoView.findViewById(R.id.album_heading);
	            line = trackInfoView.findViewById(R.id.album_line);
	            textView =
	                    (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoAlbum);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	            } else {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}	            	
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	            }
	            
	            heading = trackInfoView.findViewById(R.id.year_heading);
	            line = trackInfoView.findViewById(R.id.year_line);
	            textView =
	                    (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoYear);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	            } else {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}	            	
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	            }
	            
	            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            line = trackInfoView.findViewById(R.id.shoutcast_line);
	            textView =
	                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoShoutcast);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	            } else {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}	            	
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	            }
	
	            heading =
	                    trackInfoView.findViewById(R.id.description_heading);
	            line = trackInfoView.findViewById(R.id.description_line);
	            textView =
	                    (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && 
	            		trackInfoDescription.length() > 0) {
	        		if (heading != null) {
	        			heading.setVisibility(View.VISIBLE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.VISIBLE);
	        		}
	            	if (textView != null) {
	            		textView.setText(trackInfoDescription);
	            		textView.setVisibility(View.VISIBLE);
                        // The scroll is posted rather than done now, because the new description
                        // has not been laid out yet.
                        ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnableV2(
                                    this, scrollView));
                        }
	            	}
	            } else {
	        		if (heading != null) {
	        			heading.setVisibility(View.GONE);
	        		}
	        		if (line != null) {
	        			line.setVisibility(View.GONE);
	        		}	            	
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	            }
        	}
        } else if (id == 3) {
        	// Preparing dialog 3 starts the fetch for pendingItem: live streams use an HTTP task
        	// unless their URI equals lastBad7Html, in which case empty stream info is posted at
        	// once; other items use a metadata or stream task.
        	AudioItem audioItem = pendingItem;
        	if (audioItem != null) {
                PlayerType type = audioItem.getType();
                if (type.isLiveStream()) {
                    if (isNewMetadata(audioItem.getUri())) {
                        pendingItem = audioItem;
                        PlayerItemCallbackV2 callback = 
                                new PlayerItemCallbackV2(this, 
                                audioItem);
                        HttpInfoTask task = new HttpInfoTask(callback);
                        // The task is kept in infoTask so onDestroy can cancel it.
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, StreamInfo.empty());
                    }
                } else {
                	pendingItem = audioItem;
                	TrackInfoCallbackV2 callback = 
                            new TrackInfoCallbackV2(this, audioItem);
                    // Assets are opened under the playlist's folder when it has one, e.g. folder
                    // "a" and path "b.mp3" open "a/b.mp3". Without a playlist the path is used as is.
                    if (audioItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String from = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                from = folder + "/" + from;
                            }
                            task.execute(getAssets().openFd(from));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoDialogRunnableV2 is posted for the item instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoDialogRunnableV2(
                                        this, audioItem));                              
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorToastV2 is posted instead of starting a
                // fetch.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToastV2(this));    
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Each time the menu is shown, the submenu entries matching the stored shuffle and repeat
    	// modes are checked; an unknown repeat mode checks off.
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
            	PlayOrder shuffleMode = getShuffleMode();
            	int id = shuffleMode == PlayOrder.SEQUENTIAL ? 
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(id);
            	if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
    	}
    	
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: an EXPANDED status expands again, a SAVED status
        // reloads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
        	PlaylistStatus status = Audio160061_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 86400000; // One day
        		loadPlaylist(maxAgeMillisecs);
        	}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is held until onResume and applied there.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once and then cleared, so later resumes keep the current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is being recreated for a configuration change.
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Writes the list scroll state, pending item, dialog contents and flags under the same
        // keys onCreate reads back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Written only when non-null, so on restore a missing value means no fetch was running.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        outState.putString("LastBad7Html", lastBad7Html);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is captured only while the dialog is shown; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound with a START intent and the cache service with a plain
        // intent, both with BIND_AUTO_CREATE so each service is created if it is not running.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.JalroVik.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Receivers are created and registered only when null; onStop unregisters them and sets
        // them back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.broadcast.STATE_CHANGED");
            filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            filter.addAction("com.JalroVik.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio160061$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio160061$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.JalroVik.Audio160061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.JalroVik.Audio160061.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio160061$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The controls are refreshed with the service reference present now, and the seek bar
        // stays disabled while audioService is null.
        refreshPlaybackControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
        	if (!Audio160061_PlaylistManager.isSavingOrExpanding(this)) {
        		savePlaylist();
        	}
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Both connections are unbound together whenever either bind flag is set.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            unbindService(playlistConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so later updates look them up again with findViewById.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);        
    }

    final void expandPlaylist() {
        // Builds a playlist from the path and current modes without the resource arrays, makes it
        // the manager's current playlist, and asks the manager to expand it from the arrays and
        // save the result. The playlist-manager receiver handles the outcome.
        Intent intent = new Intent(
        		"com.JalroVik.Audio160061.PlaylistManager.action.EXPAND", 
        		null, getApplicationContext(),
        		Audio160061_PlaylistManager.class);
        Playlist expandedPlaylist = 
        	new PlaylistExpander(this)
            .setPath("Audio160061/playlist_630410_620729_160061")
        	.setSource(PlaylistSource.AUTOMATIC)
        	.setPlayOrder(getShuffleMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();
        if (expandedPlaylist != null) {
            Audio160061_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 
        			R.array.Audio160061_track_files);
        	intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 
        			R.array.Audio160061_track_titles);
        	intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
        			R.array.Audio160061_track_descriptions);
        	intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        			R.array.Audio160061_track_types);
            intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160061_playlist.json");
            intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	showRefreshProgress();
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, 
        			Toast.LENGTH_LONG).show();
        	bindPlaylistAdapter(getListView());
        }
    }
    
    final void setTrackTitle(String title) {
    	// statusText is updated even when no title view is found, so the title is saved and
    	// reapplied in onCreate.
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void setTimeCurrent(String time) {
    	// The view is looked up on first use and cached until onStop clears it.
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    
    private void setTimeTotal(String time) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }
    
    private String ringtoneTypeName(int type) {
        // Maps a RingtoneManager type to its label; any other value throws, so callers pass only
        // these three types.
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }
    
    private void setAsRingtone(int position, int type) {
        // The checks run in order: external storage mounted, playlist present, valid position, not
        // a live stream, and a phone radio for the ringtone type. Each failure shows its own
        // toast; success starts SetRingtoneService with the item, the playlist folder and the
        // type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                	audioItem = playlist.getItem(position);
                }
            	if (audioItem != null) {
                    PlayerType type2 = audioItem.getType();
                    if (type2.isLiveStream()) {
                        Toast
                                .makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                ringtoneTypeName(type)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent
                                .putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE",
                                        type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(
            		R.string.unable_to_set_no_external_storage, 
            		ringtoneTypeName(type)), 
            		Toast.LENGTH_LONG).show();
        }
    }
    
    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the manager to load the saved JSON playlist, accepting it only up to the given age
        // in milliseconds; the receiver applies PLAYLIST_LOADED and expands on
        // PLAYLIST_NOT_LOADED.
        Intent intent = new Intent(
        		"com.JalroVik.Audio160061.PlaylistManager.action.LOAD", 
        		null, this,
        		Audio160061_PlaylistManager.class);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160061_playlist.json");
        intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                maxAgeMillisecs);
        startService(intent);
    }
    
    void bindPlaylistAdapter(ListView listView) {
        // The adapter is created once; after that only its playlist is swapped. The scroll
        // position stored by saveListPosition is then restored, or 0 and 0 when none was stored.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                		this, playlist, R.layout.audio_list_row_audio160061));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // On the first bind after a fresh create, with a playlist and a bound service, track 0
            // starts when the service is idle. Without a bound service, initialLoad stays true and
            // a later bind may start it.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isIdle() && ! isPlayingPlaylist) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }
    
    void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // Clears the fetch state and posts PlaybackStartRunnable with the item and stream info to
        // the handler's thread.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlaybackStartRunnable(this, item, streamInfo));
        }
    }
    
    private void updateShuffleIndicator(PlayOrder playOrder) {
    	ImageView shuffleIndicator = (ImageView)findViewById(
    			R.id.indicator_shuffle);
     	if (shuffleIndicator != null) {
    		// Any play order other than SHUFFLE shows the off icon.
    		switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
    		  	default:
    		  		shuffleIndicator.setImageDrawable(
    		  		        getResources().getDrawable(
    		  		        R.drawable.ic_indicator_shuffle_off));
    		}
    	}
    }

    private void setShuffleMode(PlayOrder playOrder, String toast) {
    	// The mode is applied to the activity's playlist, which is reshuffled on SHUFFLE, then to
    	// the service's playlist. The service's playlist is reshuffled separately only when it
    	// does not match the activity's. The mode is then shown, stored under PLAYLIST_MODE and
    	// announced by the optional toast.
    	if (playlist != null) {
    		playlist.setPlayOrder(playOrder);
    		if (playOrder == PlayOrder.SHUFFLE) {
    			playlist.shuffle(); // start a new shuffle list
    		}
        }
        AudioService service = audioService;
        Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.matches(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences(
                "com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        playOrder.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showStatusToast(toast);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
    	ImageView repeatIndicator = (ImageView)findViewById(
    			R.id.indicator_repeat);
    	if (repeatIndicator != null) {
    		switch (repeatMode) {
    			case OFF:
    				repeatIndicator.setImageDrawable(
    						getResources().getDrawable(
    						R.drawable.ic_indicator_repeat_off));
    				break;
    			case ONE_TRACK:
    				repeatIndicator.setImageDrawable(
    						getResources().getDrawable(
    						R.drawable.ic_indicator_repeat_one));
    				break;
    			case ALL_TRACKS:
    				repeatIndicator.setImageDrawable(
    						getResources().getDrawable(
    						R.drawable.ic_indicator_repeat_all));
    				break;
    			default:
    				repeatIndicator.setImageDrawable(
    						getResources().getDrawable(
    						R.drawable.ic_indicator_repeat_off));
    		}
    	}
    }

    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        // The mode goes to the service itself rather than to its playlist, and to the activity's
        // playlist. It is then drawn, stored under REPEAT_MODE and announced by the optional
        // toast.
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showStatusToast(toast);
        }
    }
    
    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and the service plays this playlist; in every other case
        // play shows. Example: playing true with the service on another playlist shows play.
        boolean thisPlaylist = playing
                && isPlayingThisPlaylist();
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
            if (thisPlaylist) {
			    playButton.setVisibility(View.GONE);
		    } else {
				playButton.setVisibility(View.VISIBLE);
		    }
	    }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
	        if (thisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
		    } else { 
				pauseButton.setVisibility(View.GONE);
			}
        }
    }
   
    final RepeatMode getRepeatMode() {
    	// Reads REPEAT_MODE with OFF as the default. The fallbacks below run only when no
    	// preferences object is returned, and an unrecognised stored name makes valueOf throw.
    	RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
        			RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
        	if (playlist != null) {
        		repeatMode = playlist.getRepeatMode();
        	} else if (audioService != null) {
        		repeatMode = audioService.getRepeatMode();
        	} else {
        		// Giving up
        		repeatMode = RepeatMode.OFF;
        	}
        }
    	return repeatMode;
    }

    final PlayOrder getShuffleMode() {
    	// Reads PLAYLIST_MODE with SEQUENTIAL as the default; as in getRepeatMode, the fallbacks
    	// run only without a preferences object.
    	PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.JalroVik.AudioActivity", 
        		MODE_PRIVATE);
        if (prefs != null) {
        	shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
        			PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
        	if (playlist != null) {
        		shuffleMode = playlist.getPlayOrder();
        	} else if (audioService != null) {
        		shuffleMode = audioService.getPlayOrder();
        	} else {
        		// Giving up
        		shuffleMode = PlayOrder.SEQUENTIAL;
        	}
        }
    	return shuffleMode;
    }
    
    boolean isNewMetadata(String content) {
    	// False for a null URI or one equal to lastBad7Html; while lastBad7Html is null, every
    	// non-null URI counts as new.
    	return content != null && !content.equals(lastBad7Html);
    }
    
    void playTrack(int trackIndex) {
        // The adapter is read without a null check, so bindPlaylistAdapter must have set it first.
        // When the service is bound and the adapter has an item at the index, the playlist goes to
        // the service and playback starts there.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item =
                (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.JalroVik.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the title view makes refreshPlaybackControls load the title from the
            // service.
            trackTitleView = null;
    		// If not yet bound, the same play intent is used to bind; otherwise the controls are
    		// refreshed now.
    		if (!serviceBound) {
    			serviceBinding = true;
    			bindService(intent, audioConnection, 
    					Context.BIND_AUTO_CREATE);
    		} else {
                refreshPlaybackControls();
            }
        }
    }
    
    private void showStatusToast(String text) {
        // Empty text is ignored; otherwise the single toast gets the new text and is shown again.
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }
    
    final boolean isPlayingThisPlaylist() {
        AudioService s = audioService;
        // True only when a service is bound, this activity has a playlist, and that playlist
        // matches the service's.
        return (s != null && playlist != null && 
                playlist.matches(s.getPlaylist()));
    }

    private boolean hasPhoneRadio() {
        TelephonyManager manager = 
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having a radio; only PHONE_TYPE_NONE returns
        // false.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent buildShareIntent() {
        // Prefers the service's now-playing text, skipping the no_track placeholder, followed by
        // the current item's shareable URI. Otherwise it uses the activity playlist's current
        // item, and with nothing found the text names the app.
        AudioService service = audioService;
        String text = "";
        if (service != null && service.hasTrack()) {
            String title = service.getNowPlayingText();
            if (title != null && title.length() > 0 && 
                    !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = service.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex()
                != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, 
                    UiHelper.getAppName(
                    this, themeId));
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, text);
        return result;
    }

    private void showRefreshProgress() {
    	// When the menu item does not exist yet, the request is remembered and onCreateOptionsMenu
    	// applies it.
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
    	} else {
    		progressWhenReady = true;
    	}
    }

    final void hideRefreshProgress() {
    	// Clears the pending request too, so a menu created later does not show stale progress.
    	if (refreshMenuItem != null) {
    			refreshMenuItem.setActionView(null);
    	}
    	progressWhenReady = false;
    }

    final void refreshPlaybackControls() {
        // The seek bar is looked up again on every call. For this playlist with a loaded track it
        // sets the max to the duration, the position and both time labels (-1 shows 0:00),
        // schedules progressUpdater while playing, and installs the seek listener; otherwise the
        // bar is disabled.
        AudioService s = audioService;
        SeekBar bar = (SeekBar)findViewById(R.id.seekbar);
        seekBar = bar;
        if (bar != null) {
            if (s != null && isPlayingThisPlaylist()) {
                bar.setEnabled(true);
                if (s.hasTrack()) {
                    bar.setMax(s.getDuration());
                    // The title is loaded only when the view was dropped, as playTrack and onStop
                    // do.
                    if (trackTitleView == null) {
                        setTrackTitle(s.getNowPlayingText());
                    }
                    int pos = s.getPosition();
                    if (pos != -1) {
                        bar.setProgress(pos);
                        String positionText =
                                TimeFormatter.format(pos);
                        setTimeCurrent(positionText);
                    } else {
                        bar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = s.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));                    
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (s.isPlaying()) {
                        // Posting on the bar runs progressUpdater on the UI thread about 1000 ms
                        // later.
                        bar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    bar.setProgress(0);
                }
                bar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(s.isPlaying());
            } else {
                bar.setEnabled(false);
            }
        }
    }
    
    final void savePlaylist() {
        // The playlist is made the manager's current one before the SAVE intent starts, so it is
        // in place when the service handles the save.
        Intent intent = new Intent(
        		"com.JalroVik.Audio160061.PlaylistManager.action.SAVE", 
        		null, 
        		this,
        		Audio160061_PlaylistManager.class);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160061_playlist.json");
        Audio160061_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void saveListPosition() {
        // Stores the first visible row and its top offset (0 with no rows), plus the playlist's
        // player state and current index. For example, row 12 scrolled 30 pixels up stores
        // listIndex 12 and listTop -30.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                Playlist list = playlist;
                if (list != null) {
                    editor.putString("playerState", 
                            list.getPlayerState().name());
                    editor.putInt("currentTrack",
                        list.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
