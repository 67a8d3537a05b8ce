/*
 * Shows a fixed playlist, either loaded by the playlist manager service or built from resource
 * arrays, and drives an audio playback service and an audio cache service from it. onCreate wires
 * the controls and then either asks the manager to load the saved playlist or builds and binds the
 * playlist at once. onStart binds both services and registers three broadcast receivers, which
 * call back into the package-private fields and methods here (playlist, audioService, seekBar,
 * setTrackTitle, bindListAdapter, setPlaylistFrom); onStop unbinds and unregisters them. Buttons,
 * list clicks and menus mostly send action intents to the audio service. Repeat and shuffle modes
 * live in a shared preferences file, and the track-info dialogs run a background load that ends in
 * describeItemTask.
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
import android.content.res.AssetFileDescriptor;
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

@SuppressWarnings("unused")
public class Audio160054 extends SherlockListActivity 
        implements View.OnClickListener {
    
    private static boolean sAllowRingtone = true;
    
    /**
     * A single static helper shared by every instance; onCreate asks it whether the action bar
     * should use home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper mMenuHelper = new HomeAsUpHelper();

    /**
     * Scroll offset of the track-info dialog's scroll view. onSaveInstanceState stores it only
     * while that dialog is showing, and onPrepareDialog posts a runnable that scrolls back to it.
     */
    int trackInfoScrollY;
    /**
     * These text fields feed the sections of dialog 2. Any field that is null or empty hides its
     * heading, line and text there. setTrackInfo always empties the artist, album and year fields,
     * so items that pass through it show none of those three sections.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /** The item whose track info is being fetched. */
    AudioItem gettingTrackInfoItem;
    
    /**
     * The background load started for dialog 3. onDestroy cancels it, and describeItemTask or a
     * failed asset open sets it to null.
     */
    InfoLoadTask trackInfoTask;
    
    /** The last URI that gave no usable 7.html. */
    volatile String lastBad7Html;

    /** True if the playlist can be expanded. */
    private boolean playlistExpandable;
    /** True if we are in the initial load sequence of this activity. */
    boolean initialLoad;
    /** True while retaining state across a configuration change. */
    private boolean retainingConfig;
    /** The current playlist. */
    Playlist playlist;

    /** Task for loading the playlist. */
    InfoLoadTask playlistLoadTask;

    /**
     * Reassigned on every updateSeekBar call and set to null in onStop, so it always refers to the
     * current layout's bar.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime. The audio receiver and the blinker change its
     * visibility, so it may be hidden while paused.
     */
    TextView currentTimeView;
    /** Timer for the current-time view. */
    AutoHideTimer timeBlinker = new AutoHideTimer(new TimeVisibilityToggle(this));
        
    /**
     * updateSeekBar posts this one second later whenever the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater54(this);
    /**
     * These views are found lazily on first use. trackTitleView is set to null in playTrack and
     * onStop so that the next setTrackTitle looks it up again.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /** Last-known playing status message. */
    String statusText;
    /** The service that plays the audio. */
    AudioService audioService;
    /** The audio cache service, if bound. */
    AudioCacheService audioCacheService;

    /** The last offset of the displayed list. */
    private int listOffset;
    /** The state of the scrolling list. */
    private Parcelable savedListState;

    // Background frosting color.
    private static final int FROSTING_NORMAL = 0x7f333333;
    
    /** The receiver for our audio service. */
    private Audio160054$AudioServiceReceiver audioServiceReceiver;
    /** The receiver for set-ringtone results. */
    private Audio160054$SetRingtoneReceiver setRingtoneReceiver;
    
    /** True if the <code>AudioService</code> is connected. */
    boolean serviceConnected;
    
    /** True once binding to the <code>AudioService</code> was requested. */
    private boolean serviceStarted;
    
    /** Index passed to the <code>UiHelper</code> action bar calls. */
    int lastPosition = -1;
    /** The type of audio player. */
    private PlayerType playerType = PlayerType.STREAM;
    /** The refresh menu item. */
    private MenuItem refreshMenuItem;
    /** True if the progress indicator is started but no action exists. */
    private boolean refreshInProgress;
    /** True if a refresh is necessary. */
    private boolean needRefreshAction;
    
    boolean ignoreChange;
    
    /** The toast object for showing messages. */
    private Toast toast = null;
    /** True while the track info dialog is shown. */
    boolean showingTrackInfo;
    /** View for showing track info. */
    private View trackInfoView;

    /** Handler for posting to the UI thread. */
    private final Handler handler = new Handler();
    
    boolean timeShown = false;
    
    /** The current rotation. */
    private int displayRotation = -1;

    /**
     * onStop cancels and clears this task.
     */
    CacheStateSyncTask54 expandTask;
    
    /** True if ringtone option is available. */
    private boolean ringtoneEnabled = false;
    /**
     * These flags gate the context-menu entries for groups 1 to 4, and onContextItemSelected
     * checks them again. The ringtone entry also needs isCellularPhone to be true.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Created and registered in onStart only when it is null, and set back to null in onStop, so
     * at most one instance is registered per start.
     */
    private Audio160054$PlaylistManagerReceiver playlistManagerReceiver;

    /** Our connection to the audio service. */
    private ServiceConnection audioConnection = new AudioServiceConnection54(this);
    
    /** Our connection to the audio cache service. */
    private ServiceConnection cacheConnection = new CacheServiceConnection54(this);
    
    // For making a readable name of the item.
    /**
     * Gets a readable name for the specified <code>AudioItem</code>
     * @param item The <code>AudioItem</code>
     * @return The readable clip name.
     */
    private String describeItem(final AudioItem item) {
        
        // The description stays empty for a null item, or for an item that has neither a title nor
        // a URI.
        String description = "";
        
        // Make a "pretty" name for the item.
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                description = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses hold artist, album and year in that order, separated by commas,
                // and are left out when all three are empty. For example, title "Song", artist "A"
                // and year "1999" give "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                if (item.isUriShareable()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        // The description is always wrapped in the listening_to format, even when it is empty.
        return getString(R.string.listening_to, description);
    }
    /**
     * Sets the specified item in the playlist as a system sound.
     * @param index The index of the item in the playlist.
     * @param type The ringtone type.
     */
    private void setAsSound(final int index, final int type) {
        
        // The checks run in this order, and each one ends with a toast: external storage,
        // playlist, valid item, not a live stream, and for ringtones a phone.
        if (!Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState()))  {
            // soundTypeName throws IllegalArgumentException for any type other than the three
            // RingtoneManager types handled there.
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage,
                        soundTypeName(type)), 
                        Toast.LENGTH_LONG).show();
	        return;
        }

        if (playlist == null) {
            Toast.makeText(
                    this, R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        if (item == null) {
            Toast.makeText(
                    this, R.string.error_could_not_get_selected_item, 
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Live streams can't be set as sounds.
        if (item.getType().isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream,
                        soundTypeName(type)),
                        Toast.LENGTH_LONG).show();
            return;
        }
        
        // Only the ringtone type needs a cellular phone; notification and alarm sounds pass this
        // check on any device.
        if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The service receives the item, the playlist's folder and the sound type. Its
        // RINGTONE_SET and ERROR results come back to SetRingtoneReceiver.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra(
                "com.JalroVik.SetRingtoneService.AUDIO_ITEM", 
                item);
        intent.putExtra(
                "com.JalroVik.SetRingtoneService.AUDIO_FOLDER", 
                playlist.getFolder());
        intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }
    /** Starts the service to load the playlist. */
    private void loadPlaylist(long maxAgeMillis) {
        
        // Asks the manager service to read the playlist from the named JSON file, passing the
        // maximum age. PlaylistManagerReceiver handles the outcome: PLAYLIST_LOADED installs the
        // playlist, and PLAYLIST_NOT_LOADED calls expandPlaylist.
        Intent intent = new Intent(
                "com.JalroVik.Audio160054.PlaylistManager.action.LOAD", 
                null, this, 
                Audio160054_PlaylistManager.class);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILENAME", 
                "Audio160054_playlist.json");
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                maxAgeMillis);
        
        startService(intent);
    }
    /** Binds the newly loaded playlist to the view. */
    void bindListAdapter(ListView list) {
        
        if (list != null) {
            
            // The first call creates the adapter; later calls only swap in the current playlist,
            // so the ListView keeps its adapter. The playlist may be null here, for example when
            // expandPlaylist fails on a first load.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio160054);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter =
                    (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Jump to previous list offset, if any.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Restores the row and pixel offset written by saveListPosition. Both default to
                // 0, which is the top of the list.
                int listPosition = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, listTop);
            }

            // On the initial load, start the first track if the service is idle.
            if (initialLoad && playlist != null && audioService != null) {
                // Playback starts automatically only on a fresh start, and only when the service
                // is idle or is paused on a different playlist. initialLoad is cleared only when
                // both the playlist and the service exist, so a later call after the service
                // connects can still start track 0.
                boolean isPlayingPlaylist =
                    playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() 
                        || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /** Fills in the track info fields from the item and its stream metadata. */
    void setTrackInfo(AudioItem item, StreamInfo metadata) {
        // StreamInfo.empty() is compared by reference and takes the same path as null.
        if (metadata != null && metadata != StreamInfo.empty()) {
            // When the stream reports a song title, it follows the item title after a blank line.
            // For example, "Station" and "Song" give "Station", an empty line, then "Song".
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The ShoutCast section has five lines: online when getStreamStatus is non-zero and
            // offline when it is zero, then current/unique listeners, peak, max and bitrate, each
            // from a formatted string resource.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStreamStatus() != 0
                        ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(metadata.getCurrentListeners()),
                        Integer.valueOf(metadata.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(metadata.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(metadata.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, so the dialog hides those sections.
        // Only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /** Updates the icon for the specified mode. */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView shuffleIndicator = 
            (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any mode other than SHUFFLE falls back to the shuffle-off icon.
            switch (mode) {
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
                    break;
            }
        }

    }
    /** Sets the shuffle mode. */
    private void setShuffleMode(PlayOrder mode, String message) {
        
        // The activity's playlist gets the new order and is reshuffled when the mode is SHUFFLE.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist podcast = null;
        if (audioService != null) {
            podcast = audioService.getPlaylist();
        }

        // The service's playlist is reshuffled only when it does not match the activity's
        // playlist, or when there is no activity playlist. This avoids shuffling the same content
        // twice in one call.
        if (podcast != null) {
            podcast.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Re-shuffle the new playlist.
                if (playlist != null) {
                    if (!podcast.matches(playlist)) {
                        podcast.shuffle();
                    }
                } else {
                    podcast.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // Stores the mode under "PLAYLIST_MODE" in the file that getShuffleMode reads first, so
        // this choice wins over the playlist's own order from now on.
        SharedPreferences preferences = 
            getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu entries pass null to change the mode silently; the shuffle icon click passes a
        // message for a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    /** Updates the icon for the specified mode. */
    private void updateRepeatIcon(RepeatMode mode) {
        
        ImageView repeatIndicator = 
            (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
                    break;
            }
        }
    }
    /**
     * Sets the repeat mode.
     * @param mode The new repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        
        // The mode is set on the service, on the local playlist and in preferences under
        // "REPEAT_MODE", so getRepeatMode returns it from now on.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);
        
        SharedPreferences preferences = 
            getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /** Updates the play/pause buttons. */
    void updatePlayPauseButtons(boolean isPlaying) {

        // Get the correct playing state.
        isPlaying = isPlaying && isPlayingPlaylist();
        
        // Exactly one of play or pause is visible. Because isPlaying was combined with
        // isPlayingPlaylist, the play button shows while a different playlist is playing.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** True if a cached file exists for the given URI. */
    boolean isCached(String uri) {
        // Needs the cache service to be bound and a non-empty URI, then checks that the file at
        // the service's path for that URI exists on disk.
        return audioCacheService != null
            && uri != null
            && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /** True if the given URI is different from the last bad one. */
    boolean isNewHtml(String html) {
        // A null URI gives false, so onPrepareDialog skips the HTTP fetch for it and shows empty
        // stream metadata.
        return html != null 
            && !html.equals(lastBad7Html);
    }
    /** 
     * Shows the specified message in a toast. 
     * The message goes away in a second or so.
     */
    private void showToast(String message) {
        
        if (message != null && message.length() > 0) {
            // One Toast is reused, so a new message replaces the text of the one on screen instead
            // of queueing another toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Plays the specified track.
     * @param index The index of the track to play.
     */
    void playTrack(final int index) {
        
        // The selection moves even when the service is missing; in that case nothing else happens.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // This expects bindListAdapter to have set an adapter; getItem is called on it directly.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The service gets the playlist and a refresh before the play intent, with
                // auto-play turned off. The intent then names the track by its index.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, 
                        this, 
                        audioService.getClass());
                intent.putExtra(
                        "com.JalroVik.extra.TRACK_INDEX", 
                        index);
                startService(intent);
                // Force reloading the track title.
                trackTitleView = null;
                // If the service is not connected yet, the play intent also binds it. Otherwise
                // the seek bar is updated now from the running service.
                if (!serviceConnected) {
                    serviceStarted = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }
    /** Gets the user-visible name of this sound type. */
    private String soundTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                // Callers must pass one of the three RingtoneManager types handled above.
                throw new IllegalArgumentException(
                        "Invalid type: " + type);
        }
        return name;
    }
    /** 
     * Sets the total time text.
     * @param totalTime The total time.
     */
    private void setTotalTime(String totalTime) {
        // The total-time view is found once and cached; if the layout lacks it, the text is
        // silently dropped.
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    /** 
     * Sets the current time text.
     * @param currentTime The current time.
     */
    final void setCurrentTime(String currentTime) {
        // Same lazy lookup for the current-time view; the audio receiver and resetProgress call
        // this for every update.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }
    final void expandPlaylist() {
        
        // The playlist is built locally with the saved play order and repeat mode, then placed in
        // the manager's static current slot before the EXPAND service starts.
        // PlaylistManagerReceiver reads that slot back on PLAYLIST_EXPANDED.
        Intent intent = new Intent(
                "com.JalroVik.Audio160054.PlaylistManager.action.EXPAND", 
                null,
                getApplicationContext(), 
                Audio160054_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
            .setPath("Audio160054/playlist_630410_620729_160054")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (expandedPlaylist != null) {
            Audio160054_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            
            // The four resource arrays are passed by ID together with the file name, and
            // SAVE_AFTER_EXPANDING is set so the result is written to that file.
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Audio160054_track_files);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Audio160054_track_titles);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio160054_track_descriptions);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Audio160054_track_types);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.FILENAME", 
                    "Audio160054_playlist.json");
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(intent);
            // The spinner stays up until the receiver sees PLAYLIST_EXPANDED, or ERROR with status
            // ERROR_EXPANDING, and calls hideRefreshProgress.
            showRefreshProgress();
        } else {
            // When the build fails, the existing playlist (possibly null) is bound so the list
            // still gets an adapter.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                .show();
            bindListAdapter(getListView());
        }
    }
    /** Sets the track title control. */
    final void setTrackTitle(final String status) {
        // statusText is recorded even when the view is missing; both the audio receiver and
        // onSaveInstanceState read it.
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);            
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }
    /** Gets the currently saved repeat mode. */
    final RepeatMode getRepeatMode() {
        // Try to use the saved preference.
        RepeatMode mode = null;
        String modeName;
        SharedPreferences preferences = 
            getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // Because the default is OFF, a readable preferences object always yields a mode, and
            // the playlist and service fallbacks run only when preferences are null. valueOf
            // throws if the stored name is not a RepeatMode constant.
            modeName = preferences.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    /** Gets the currently saved play order. */
    final PlayOrder getShuffleMode() {
        // Try to use the saved preference.
        PlayOrder mode = null;
        String playOrderName;
        SharedPreferences preferences = getSharedPreferences(
                "com.JalroVik.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // Same scheme as getRepeatMode: the default is SEQUENTIAL, and an unknown stored name
            // throws.
            playOrderName = 
                preferences.getString(
                        "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(playOrderName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }
    /** Saves the current view list position. */
    private void saveListPosition() {
        
        int listPosition = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        // The pixel top of the first visible child is kept with its index. For example, row 5
        // scrolled up 12 px saves listIndex 5 and listTop -12, and setSelectionFromTop(5, -12) in
        // bindListAdapter restores the same view.
        int listTop = listView == null ? 0 : listView.getTop();
        // getPreferences is private to this activity, separate from the shared
        // "com.JalroVik.AudioActivity" file that holds the modes.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPosition);
                editor.putInt("listTop", listTop);
                // With a playlist present, its player state name and current index are also
                // written to this activity's preferences.
                if (playlist != null) {
                    editor.putString(
                            "playerState", 
                            playlist.getPlayerState().name());
                    editor.putInt(
                            "currentTrack", 
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    /** 
     * True if we are playing the current shared playlist. 
     * Called from many classes so must be package-private.
     */
    final boolean isPlayingPlaylist() {
        // True only when both the service and the playlist exist and the playlist matches the one
        // the service holds; receivers use this to gate their updates.
        return audioService != null 
        && playlist != null 
        && playlist.matches(audioService.getPlaylist());
    }
    /** True if we are running on a cellular phone. */
    private boolean isCellularPhone() {
        boolean isPhone = false;
        TelephonyManager manager = (TelephonyManager)getSystemService(
                Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, so ringtone options are not hidden in that
        // case.
        if (manager == null) {
            isPhone = true;
        } else {
            // A phone type of 0 is TelephonyManager.PHONE_TYPE_NONE, which means a device without
            // cellular voice.
            isPhone = manager.getPhoneType() != 0;
        }
        return isPhone;
    }
    /** Creates a sharing intent. */
    private Intent buildShareIntent() {
        String name = "";
        // If the service has a current track, use it; otherwise describe
        // the playlist's current item.
        if (audioService != null 
                && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null 
                    && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                name = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (name.length() > 0) {
                    name += " ";
                }
                name += item.getUri();
            }
        } else {
            if (playlist != null
                && playlist.getCurrentIndex() != -1) {
                AudioItem trackItem = playlist.getCurrentItem();
                name = describeItem(trackItem);
                
            }
        }
        
        // If both sources give nothing, the text falls back to listening_to with the app name from
        // UiHelper.
        if (name.length() == 0) {
            name = getString(R.string.listening_to, 
                    UiHelper.getAppName(this, lastPosition));
        }
        
        Intent intent= new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, name);
        return intent;
    }
    /** Shows the refresh progress spinner. */
    private void showRefreshProgress() {
        
        // Before the options menu exists there is no item to spin. The flag remembers the request,
        // and onCreateOptionsMenu calls this again once refreshMenuItem is set.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    
    /** Hides the refresh progress spinner. */
    final void hideRefreshProgress() {

        // Clearing the flag as well stops a later onCreateOptionsMenu from starting a spinner that
        // is no longer wanted.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /** Resets the seek bar and the current time. */
    void resetProgress() {
        // The seek bar is re-found if onStop cleared it; the time label is reset to "0:00" either
        // way.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /** Shows the saved shuffle and repeat states. */
    void updateModeIcons() {
        // Both icons follow the saved preferences rather than the playlist's own modes.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /** Hands the given playlist to the audio service, keeping its current track. */
    void setPlaylistFrom(Playlist newPlaylist) {
        // Hands the given playlist to the service and keeps the service's current track selected
        // in it. Nothing happens without a service or a playlist, and when the service holds no
        // playlist, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetCache();
                // When the service's playlist matches neither the activity's playlist nor the new
                // one, the method returns without replacing it, so another screen's playlist keeps
                // playing.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused only if the item at that index is still the
                    // service's current item. Otherwise the current item is looked up in the new
                    // list, first by identity and then by URI. For example, index 3 holding a
                    // stale item, with the current item now at position 5, gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // An index of -1 or one out of range leaves the new playlist's selection
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's player state before being handed over, so
                // list rows can show it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /** Updates the seek bar. */
    final void updateSeekBar() {
        
        // The bar is re-found on every call because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the track duration, so POSITION_CHANGED values in the same
                    // units map straight onto the bar.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // A position or duration of -1 is shown as 0 and "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(
                                TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the one-second progress updater only while the service is playing.
                    if (audioService.isPlaying()) {
                        // Resume the updating runnable.
                        seekBar.postDelayed(progressUpdater, 1000);                                
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call; while no playlist is playing, the bar
                // is just disabled.
                SeekBar.OnSeekBarChangeListener changer =
                    new SeekBarListener54(this);
                seekBar.setOnSeekBarChangeListener(changer);
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // The bar is disabled without a service or while another playlist plays, so it
                // cannot seek someone else's track.
                seekBar.setEnabled(false);
            }
        }
    }    
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.JalroVik.Audio160054.PlaylistManager.action.SAVE", 
                null, this, 
                Audio160054_PlaylistManager.class);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILENAME", 
                "Audio160054_playlist.json");
        // The manager's current slot is set before the SAVE intent, so the service saves this
        // activity's playlist.
        Audio160054_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

@Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /** Notifies the lifecycle helper of back navigation. */
    @Override
    public void onBackPressed() {
        // The lifecycle helper is notified before the superclass handles back navigation.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    /** Handles button actions. (Implementation of View.OnClickListener) */
    @Override
    public void onClick(View view) {
        
        if (view != null) {
            int buttonId = view.getId();
            // Play button.
            if (buttonId == R.id.play) {
                
                if (audioService != null) {
                    // Play re-sends the playlist and resumes at its current index, or at 0 with no
                    // playlist. PLAYER_TYPE is always 0 here.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.JalroVik.extra.TRACK_INDEX", 
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                
            // Pause button.
            } else if (buttonId == R.id.pause) {
                
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null, 
                            this, 
                            audioService.getClass());
                    startService(intent);
                }
                
            // Stop button.
            } else if (buttonId == R.id.stop) {
                
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null, 
                            this, 
                            audioService.getClass());
                    startService(intent);
                }
                
            // Previous button.
            } else if (buttonId == R.id.prev) {
                
                // When this playlist is in the service, previous and next go to the service.
                // Otherwise only the local selection moves and the rows redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = 
                            (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();  
                    }
                }
                
            // Next button.
            } else if (buttonId == R.id.next) {
                
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = 
                            (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();  
                    }
                }
            // Shuffle icon.
            } else if (buttonId == R.id.indicator_shuffle_box) {
                
                PlayOrder currentMode = getShuffleMode();
                
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (currentMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                
            // Repeat icon.
            } else if (buttonId == R.id.indicator_repeat_box) {
                
                RepeatMode currentMode = getRepeatMode();
                
                // Each click cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, 
                                getString(
                                    R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, 
                                getString(
                                    R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, 
                                getString(
                                    R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /** Handles context menu selection. */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        
        // The item ID was set to the adapter position in onCreateContextMenu, and the group ID
        // selects the action. listOffset is added here the same way it was added when the menu was
        // built.
        if (item.getItemId() != -1) {
            
            int position = listOffset + item.getItemId();
            
            switch (item.getGroupId()) {
                
                // Set as ringtone.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    // These cases return true even when the feature flag is off, so the selection
                    // is consumed without any action.
                    return true;

                // Set as notification sound.
                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;
                    
                // Set as alarm sound.
                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    return true;
                    
                // Share.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        String body = null;
                        
                        // Get the item at the specified position.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                body = describeItem(audioItem);
                                if (body.length() == 0) {
                                    body = getString(R.string.listening_to, 
                                            UiHelper.getAppName(this, lastPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, body);

                            } else {
                                Toast.makeText(this, 
                                        R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                        }
                        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                    
                // Track info.
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            item1.getType().isLiveStream();
                            gettingTrackInfoItem = item1;
                            // Dialog 3 is the progress dialog. onPrepareDialog reads
                            // gettingTrackInfoItem and starts the metadata load for it.
                            showDialog(3);
                        }
                    }
                    return true;

                // Download and play.
                case 11: 
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null 
                                && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            // A bound cache service downloads directly. Otherwise an intent starts
                            // the cache service with the URI and the AUTOPLAY extra: true for this
                            // case, false for case 12.
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD", 
                                        null,
                                        getApplicationContext(), 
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
                    return true;
                    
                // Download only.
                case 12: 
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null 
                                && audioItem.isCacheable() 
                                && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD", 
                                        null, 
                                        this.getApplicationContext(), 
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
                    return true;

                // Cancel the download.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    return true;
                    
                // Play.
                case 14: 
                    playTrack(position);
                    return true;
                
                // Play current
                case 15: 
                    playTrack(position);
                    return true;
                    
                // Pause current 
                case 16: 
                    // Is the current track being played?
                    if (audioService != null 
                            && playlist != null) {
                        boolean isPlaylist = playlist.matches(audioService.getPlaylist());
                        // Pause and stop act only when the chosen row is the current item of the
                        // playlist the service is playing; for other rows nothing is sent.
                        boolean isCurrent = isPlaylist && playlist.isCurrentIndex(position);
                        if (isPlaylist && isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null, 
                                    this, 
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                    
                // Stop current
                case 17: 
                    // Is the current track being played?
                    if (audioService != null 
                            && playlist != null) {
                        boolean isPlaylist = playlist.matches(audioService.getPlaylist());
                        boolean isCurrent = isPlaylist && playlist.isCurrentIndex(position);
                        if (isPlaylist && isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null, 
                                    this, 
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    return true;
                    
                // Reset current
                case 18: 
                    if (audioService != null 
                            && playlist != null) {
                        boolean doInvalidate = false;
                        // Is the current track being played?
                        boolean isPlaylist = playlist.matches(audioService.getPlaylist());
                        boolean isCurrent = isPlaylist && playlist.isCurrentIndex(position);
                        // For the current track, playback seeks to 0 and the cached progress is
                        // cleared. For any other row only the cached progress is cleared, and only
                        // when the cache service is bound.
                        if (isPlaylist && isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }            
                            doInvalidate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            doInvalidate = true;
                        }
                        if (doInvalidate) {
                            BaseAdapter adapter = 
                                (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                    
                // Delete
                case 19: 
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deletion goes straight to a bound cache service, or otherwise
                                // through a DELETE intent carrying the item's URI.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DELETE", 
                                        null, 
                                        this.getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.JalroVik.extra.FROM_URI", 
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    return true;
                    
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = 
            (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout ID.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                // Hide the stub if inflation failed.
                stub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView)controlsView.findViewById(
                                R.id.track_title);
                if (view != null) {
                    try {
                        // Grey track title in the music controls.
                        int foregroundColor = 
                            ColorParser.parseColor("#bebebe");
                        view.setTextColor(foregroundColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }
        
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
        
        ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        
        // Look up the action bar index once.
        if (lastPosition == -1) {
            // -1 marks "not looked up yet", so the theme index is read from UiHelper only once per
            // instance.
            lastPosition = UiHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, mMenuHelper.shouldUseHomeAsUp(this,
                    "list"));
            UiHelper.applyTheme(this, actionBar, lastPosition);
        }
        
        ListView list = getListView();
        registerForContextMenu(list);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(FROSTING_NORMAL);
        }      

        boolean trackInfoPending;
        // After a recreation, the track-info state, status text, refresh flags and expandability
        // are restored from the bundle.
        if (savedInstanceState != null) {
            showingTrackInfo = 
                savedInstanceState.getBoolean("ShowingTrackInfo");
            
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBad7Html;
            
            gettingTrackInfoItem = 
                savedInstanceState.getParcelable("GettingTrackInfo");
            
            // A track-info request counts as pending when an item was being fetched or the dialog
            // was showing.
            trackInfoPending = gettingTrackInfoItem != null || showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = 
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = 
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = 
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        
        // If we are not reconfiguring, then we have a load to do.
        initialLoad = savedInstanceState == null;
        
        // Unless the manager is already loading or expanding, load now.
        if (!Audio160054_PlaylistManager.isLoadingOrExpanding(this)) {
            
            // Are we expandable?
            playlistExpandable = Playlist.isExpandable(
                    this, 
                    R.array.Audio160054_track_types,
                    R.array.Audio160054_track_files);
            
            // For an expandable playlist the refresh action is shown and the manager loads the
            // saved file. The maximum age is 86400000 ms, which is 24 hours, or 0 while track info
            // is showing or pending.
            if (playlistExpandable) {
                // Show the refresh action.
                needRefreshAction = true;
                
                // Max age is one day unless track info is shown or pending.
                long maxAgeMillis = (!showingTrackInfo && !trackInfoPending)
                    ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                // Else, init the playlist from my resources and bind the list.
                playlist = new PlaylistExpander(this)
                    .setPath("Audio160054/playlist_630410_620729_160054")
                    .setResources(
                            this, 
                            R.array.Audio160054_track_files,
                            R.array.Audio160054_track_titles,
                            R.array.Audio160054_track_descriptions,
                            R.array.Audio160054_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(list);
            }
        } else {
            // With the manager already busy, expandability is recomputed only on a fresh start,
            // because a recreation has already restored it from the bundle.
            if (savedInstanceState == null) {
                // Already loading; were we expandable?
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this, 
                        R.array.Audio160054_track_types,
                        R.array.Audio160054_track_files);
            }
            // Show progress while expanding.
            if (Audio160054_PlaylistManager.isExpanding(this)) {
                // Re-shows the spinner when an expand is still running, for example after a
                // rotation.
                showRefreshProgress();
            }
        }

        // The volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ActivityHelper.init(this);
        
        Display display = ((WindowManager) 
                getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded once, at creation.
            displayRotation = display.getRotation();
        }
    }
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        
        super.onCreateContextMenu(menu, v, info);
        
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)info;
        // Menu items are built only for valid indexes. Each one stores the adapter position as its
        // item ID and its action as the group ID, which onContextItemSelected decodes.
        int position = adapterInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                
                // Are we able to show details on this track?
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, adapterInfo.position, 0, 
                            R.string.audio_context_menu_track_info);
                } else { 
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                } 
                
                // The ringtone entry needs both the feature flag and a cellular phone.
                if (ringtoneEnabled 
                        && isCellularPhone()) {
                    menu.add(1, adapterInfo.position, 0, 
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, adapterInfo.position, 0, 
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, adapterInfo.position, 0, 
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, adapterInfo.position, 0, 
                            R.string.audio_context_menu_share);
                }
            }
        }

    }
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        
        switch (id) {
            case 0:
                // Dialog IDs: 0 is the about box, 2 the track-info view and 3 the indeterminate
                // "getting track info" progress dialog.
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
			    LayoutInflater factory = 
                        LayoutInflater.from (this);
                // The inflated view is kept in a field so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = 
                    factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener54(this))
                    .setOnCancelListener(new TrackInfoCancelListener54(this))
                    .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener54(this));                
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
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = 
                    (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so it describes whatever
                    // track was current at that moment.
                    Intent intent = buildShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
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
        
        if (trackInfoTask != null) {
            // The running metadata load is cancelled so it does not finish after the activity is
            // gone.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;
        if (backgroundView != null) {
            // Releasing the background drawables lets their bitmaps be reclaimed after
            // destruction.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        
        // List positions are offset by listOffset before being used as playlist indexes; negative
        // results are ignored.
        int audioItemIndex = listOffset + position;

        if (audioItemIndex >= 0) {
            playTrack(audioItemIndex);
        }
        
        super.onListItemClick(list, view, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean handled = false;
        
        switch (item.getItemId()) {
            
            case R.id.stop:
                
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            
            case R.id.refresh:
                // The list position is saved before expanding, so bindListAdapter can restore it
                // once the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;

            // Shuffle entries leave handled false, so UiHelper.handleOptionsItem and the superclass
            // still see them.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat entries are marked handled only when a playlist exists; otherwise
                // UiHelper and the superclass get a chance to handle the item.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
                
            case R.id.goto_current_track:
                
                if (playlist != null) {
                    AudioService service = audioService;
                }
                
                // The current track is not available.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        // An item not handled above goes to UiHelper first, then to the superclass.
        if (handled || UiHelper.handleOptionsItem(this, item) 
                || super.onOptionsItemSelected(item)) {
            
            return true;
        }
        return false;
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
        
        super.onPause();
        // The list position is saved on every pause, so bindListAdapter can restore it after a
        // reload.
        saveListPosition();
        retainingConfig = false;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is filled only while showingTrackInfo is set and the view has been inflated. A
        // missing title shows the track_has_no_title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = 
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null 
                            && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = 
                    trackInfoView.findViewById(R.id.artist_heading);
                View line = 
                    trackInfoView.findViewById(R.id.artist_line);
                view = 
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, ShoutCast and description each follow the same rule: a
                // non-empty value shows the heading, the divider line and the text, and an empty
                // or null value hides all three.
                if (trackInfoArtist != null 
                        && trackInfoArtist.length() > 0) {
                    
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = 
                    trackInfoView.findViewById(R.id.album_heading);
                line = 
                    trackInfoView.findViewById(R.id.album_line);
                view = 
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null 
                        && trackInfoAlbum.length() > 0) {

                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = 
                    trackInfoView.findViewById(R.id.year_heading);
                line = 
                    trackInfoView.findViewById(R.id.year_line);
                view = 
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null 
                        && trackInfoYear.length() > 0) {
                    
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = 
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                line = 
                    trackInfoView.findViewById(R.id.shoutcast_line);
                view = 
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null 
                        && trackInfoShoutcast.length() > 0) {
                    
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                header = 
                    trackInfoView.findViewById(R.id.description_heading);
                line = 
                    trackInfoView.findViewById(R.id.description_line);
                view = 
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null 
                        && trackInfoDescription.length() > 0) {
                    
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the dialog has laid out
                        // its text, when the saved offset can be reached.
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollRestoreRunnable54(this, scroller));
                        }
                    }
                } else {
                    
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                
                // Live streams: read the server's 7.html.
                if (item.getType().isLiveStream()) {
                    // Is this source different from the last bad one?
                    if (isNewHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
                        
                        ShoutcastMetadataListener listener =
                            new ShoutcastMetadataListener(this, item);
                        
                        // The task fetches from the stream URI and reports to the ShoutCast
                        // listener; it is stored so that onDestroy can cancel it.
                        final HttpInfoTask task = new HttpInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        describeItemTask(item, StreamInfo.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    
                    TagMetadataListener listener = 
                        new TagMetadataListener(this, item);
                        
                    // Assets are read through a file descriptor.
                    if (item.isAsset()) {
                        
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        try {
                        	// Asset paths are prefixed with the playlist folder when it is
                        	// non-empty. For example, folder "music" and file "a.mp3" open
                        	// "music/a.mp3".
                        	String itemFileName = item.getUri();
                            if (playlist == null) {
                                throw new IOException("No playlist for asset " + itemFileName);
                            }
                            String folderName = playlist.getFolder();
                        	String assetFileName = 
                                folderName != null 
                                    && !"".equals(folderName)
                                ? folderName + "/" + itemFileName
                                : itemFileName;
                            AssetFileDescriptor assetFile = 
                                getAssets().openFd(assetFileName);
                            task.execute(assetFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable54(this, item)); 
                            }
                        }
                     } else {
                        // Items that are neither live streams nor assets have their tag metadata
                        // read from the URI.
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());                                                 
                    }
                }
            } else {
                // With no item to describe, a runnable reports the missing item on the UI thread.
                if (handler != null) {
                    handler.post(new TrackInfoMissingRunnable(this)); 
                }
            }
        }        
    }

    /** Clears the pending track info request and posts the result. */
    void describeItemTask(AudioItem item, StreamInfo metadata) {
        // The request is cleared before the result is posted, so a later onSaveInstanceState
        // stores no GettingTrackInfo and a recreated activity does not start the fetch again.
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable54(this, item, metadata)); 
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                
                // The checked submenu entry follows the saved preference: SEQUENTIAL checks
                // shuffle off, and any other order checks shuffle on.
                int selectedId = 
                    getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                
                MenuItem item = subMenu.findItem(selectedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                
                // Any repeat mode without its own case checks the repeat-off entry.
                RepeatMode mode = getRepeatMode();
                int selectedId = 0;
                
                switch (mode) {
                    case OFF:
                        selectedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedId = R.id.repeat_mode_off;
                        break;
                }
                
                MenuItem item = subMenu.findItem(selectedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onRestart() {
        
        super.onRestart();
        
        // Re-expand or reload depending on the manager's last status.
        if (playlistExpandable) {
            // Only expandable playlists reload on restart. Status EXPANDED re-runs the expansion,
            // SAVED reloads with the one-day maximum age, and any other status does nothing.
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = 
                Audio160054_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is kept here and applied in onResume, then cleared so it is used only
        // once.
        savedListState = state.getParcelable("listState");
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            // The list state is applied in onResume rather than at restore time, and cleared
            // afterwards so later resumes do not reapply it.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }        
        LifecycleHelper.onResume(this);
    }
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set while the configuration state is retained; onPause sets it back to
        // false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        
        // The same list state is also kept in the field, so onResume can reapply it without a
        // recreation.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", 
                    gettingTrackInfoItem);
        }
        
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog's scroll offset is saved only while track info is showing and its view
        // exists; otherwise the previous value is stored unchanged.
        if (showingTrackInfo && trackInfoView != null) {
            View view = 
                trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        
        ActionBar bar = getSupportActionBar();
        UiHelper.applyActionBarTheme(bar, lastPosition);

        playerType = 
            PodcastPreferences.getPlayerType(this);
        
        // Both services are bound together, once per start. serviceStarted stops a second onStart,
        // or playTrack, from binding again before a connection is reported.
        if (!serviceConnected && !serviceStarted) {
            serviceStarted = true;
            Intent intent = new Intent(
                    "com.JalroVik.audio.action.START", 
                    null, 
                    this, 
                    AudioService.class);
            intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(
                    intent, 
                    audioConnection, 
                    BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, so repeated starts
        // do not register duplicates.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.broadcast.STATE_CHANGED");
            filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            filter.addAction("com.JalroVik.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio160054$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(
                        audioServiceReceiver, 
                        filter);
            }
        }
    
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.JalroVik.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio160054$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(
                        setRingtoneReceiver, 
                        filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.JalroVik.Audio160054.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio160054$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(
                        playlistManagerReceiver, 
                        filter);
            }
        }
        // Runs last, so the seek bar reflects any service that is already connected.
        updateSeekBar();
    }
    @Override
    protected void onStop() {

        super.onStop();
        
        // Expandable playlists are saved on stop, unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio160054_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Both services are unbound whenever a bind was requested or a connection is up, and both
        // flags are reset so the next onStart binds again.
        if (serviceConnected || serviceStarted) {
        	unbindService(audioConnection);
        	unbindService(cacheConnection);
        	serviceConnected = false;
            serviceStarted = false;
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
        
        // Cached views are dropped so the next start looks them up again, and any refresh spinner
        // is cleared.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
