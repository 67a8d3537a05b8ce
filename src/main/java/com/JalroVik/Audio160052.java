/*
 * Plays one album's tracks from a list screen. On creation it either asks the playlist manager to
 * load the saved playlist file, with a fallback to expanding from the album's resource arrays, or
 * builds the playlist in place and binds it. Play, pause, stop, previous and next go to the audio
 * service as intents carrying a track index. Shuffle and repeat modes live in the
 * com.JalroVik.AudioActivity preferences and are reapplied to each new playlist. A track info
 * request stores the item in pendingItem and shows dialog 3, whose loading task fills the
 * trackInfo fields for dialog 2.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

/**
 * List screen for the Audio160052 playlist. It drives the audio service through intents and binds
 * to it between onStart and onStop. It follows the audio service and playlist
 * manager through broadcast receivers registered in onStart.
 */
public class Audio160052 extends SherlockListActivity 
        implements View.OnClickListener {

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
     * home-as-up for the list screen.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    /**
     * Stays -1 until onCreate resolves the theme. The value is then passed to UiHelper for the
     * action bar and the app name.
     */
    int themeId = -1;
    /**
     * Both receivers are non-null exactly while registered: onStart creates and registers them,
     * and onStop unregisters them and sets them back to null.
     */
    private Audio160052$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio160052$AudioServiceReceiver audioReceiver;
    // Set when the activity is created fresh; cleared once the list has been
    // bound while a playlist and the audio service are available
    boolean needsRefresh; 
    boolean pendingStart;
    // Indicates whether configuration is being retained
    private boolean configRetained; 
    /**
     * Set while dialog 2 should show track info; onPrepareDialog fills the dialog only when it is
     * true. If it was saved as true, onCreate passes 0 as the playlist age limit.
     */
    boolean showingTrackInfo;

    // Player type from the podcast preferences
    private PlayerType streamType = PlayerType.STREAM;

    // Info about the current item
    Playlist playlist;
    /**
     * Cached title view. playTrack and onStop null it, so the next updateSeekBar takes the title
     * from the service again.
     */
    private TextView trackTitleView;
    // View of the track info dialog
    private View trackInfoView;

    /**
     * Null until the cache connection supplies it. While it is null, the download and delete
     * actions fall back to intents for AudioCacheService.
     */
    AudioCacheService cacheService;
    /**
     * Cancelled and dropped in onStop.
     */
    CacheRefreshTask cacheInfoTask;
    // Info about item being loaded by infoLoadTask
    AudioItem pendingItem;

    // String for the current message to display, e.g., "Buffering" or "Losing
    // connection..."
    String statusText;
    /**
     * Track info shown by dialog 2, where an empty or null field hides its section.
     * applyStreamInfo fills these fields, and onSaveInstanceState and onCreate carry them across
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info text. It is saved only while the dialog shows and is
     * reapplied by a posted runnable when the description is visible.
     */
    int trackInfoScrollY;
    /**
     * Started when the player pauses and stopped for the other states.
     */
    AutoHideTimer timeBlinker = 
            new AutoHideTimer(new BlinkRunnable2(this));
    private TextView timeTotal;
    TextView timeCurrent;
    /**
     * updateSeekBar posts this one second ahead while the service is playing.
     */
    Runnable seekTicker = new ProgressUpdateRunnable(this);
    /**
     * Looked up again on each updateSeekBar and nulled in onStop.
     */
    SeekBar seekBar;
    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Whether the resource arrays allow expansion. When true, the playlist comes through the
     * playlist manager and the refresh action is offered; onRestart reloads the playlist and
     * onStop saves it.
     */
    private boolean playlistExpandable;

    /**
     * Null until the options menu is created, and stays null when the refresh item is removed;
     * progressPending holds a spinner request made before then.
     */
    private MenuItem refreshMenuItem; 
    // True if the progress indicator in the action bar should be showing on 
    // start up
    private boolean progressPending; 
    // True if the list has been refreshed, but that fact has not yet been used
    // to refresh the action bar
    private boolean needRefreshAction; 

    // toast is used to show messages to the user
    private Toast toast = null;

    // Audio service connection
    AudioService audioService;
    /**
     * Audio service binding. serviceBound and bindRequested together keep onStart from binding
     * twice and tell onStop whether to unbind.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    // Audio cache service connection
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    // Indicates whether audio service is connected
    boolean serviceBound = false; 
    // Indicates audio service is requested
    private boolean bindRequested = false; 

    // Indicates whether share menu item is enabled
    private boolean shareEnabled = true; 
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean shareProviderEnabled = true;

    // Task that loads the track info
    InfoLoadTask infoLoadTask; 
    /**
     * Status page address checked by isNewStatus. A live stream whose URI equals it gets empty
     * stream info instead of a new request. Saved under the key LastBad7Html.
     */
    volatile String lastBadHtml; 
    boolean timeShown = false;

    // Handler used for all posts to message queue
    private final Handler handler = new Handler();

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    /** List state */
    private Parcelable listState;
    /**
     * Added to list positions to give playlist indexes; nothing in this class changes it from 0.
     */
    private int listOffset;

    /** Saves the expanded playlist to local storage. */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.JalroVik.Audio160052.PlaylistManager.action.SAVE", null,
                this, Audio160052_PlaylistManager.class);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME",
                "Audio160052_playlist.json");
        // The intent carries only the filename, so the playlist is handed over through the static
        // current playlist, which is set before the service is started.
        Audio160052_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /** Loads the last expanded playlist from local storage. */
    private void loadPlaylist(long maxAgeMillis) {
        // The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
        // playlistManagerReceiver. The file name is the one savePlaylist and expandPlaylist write.
        Intent intent = new Intent(
                "com.JalroVik.Audio160052.PlaylistManager.action.LOAD", null,
                this, Audio160052_PlaylistManager.class);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME",
                "Audio160052_playlist.json");
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /** Binds list to recently expanded playlist. */
    private void bindList(ListView listView) {
        // The adapter is created on the first call and reused afterwards with the new playlist. A
        // null list view makes the call do nothing.
        if (listView != null) {
            PlaylistAdapter listAdapter;
            if (getListAdapter() == null) {
                listAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio160052);
                setListAdapter(listAdapter);
            } else {
                listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) listAdapter.setPlaylist(playlist);
            }

            // Restore the last known list position
            SharedPreferences preferences = getPreferences(0); 
            if (preferences != null) {
                // saveListPosition writes these keys; with nothing saved, the list opens at row 0
                // with no offset.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop); 
            }

            // Runs once after a fresh start, the first time both a playlist and the service are
            // present; needsRefresh is then cleared.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(
                        audioService.getPlaylist());
                // Restarts from track 0 when the service is playing or paused on a playlist that
                // is not compatible with this one. A service that is playing or paused on the
                // same playlist, or stopped, is left alone.
                if ((audioService.isPlaying() || audioService.isPaused())
                        && !isSamePlaylist) {
                    // Start from the beginning of the refreshed list
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

	/** Handles track info after task is completed. */
    private void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // Clean up info task
        infoLoadTask = null;
        // pendingItem is cleared as well, so onSaveInstanceState stores no item and a recreated
        // activity does not reload the info.
        pendingItem = null;

        if (handler != null) {
            // The result is shown through TrackLoadRunnable posted to the handler, which runs it
            // on the thread that created the activity.
            handler.post(new TrackLoadRunnable(this, item, streamInfo));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off image. A layout without the indicator is left
     * alone.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView)findViewById(
                R.id.indicator_shuffle);
        if (indicator != null) {
            Drawable image;
            switch (mode) {
                case SHUFFLE:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on);
                    break;
                case SEQUENTIAL:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off);
                    break;
                default:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off);
                    break;
            }
            indicator.setImageDrawable(image);
        }
    }

    /**
     * Applies the order first to the activity's playlist, shuffling it when SHUFFLE is chosen, and
     * then to the service's playlist. A null or empty message shows no toast.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist nextPlaylist = null;
        if (audioService != null) {
            nextPlaylist = audioService.getPlaylist();
        }
        if (nextPlaylist != null) {
            nextPlaylist.setPlayOrder(mode);
            // The service's playlist is reshuffled only when there is no activity playlist or the
            // two do not match. A matching one only gets its play order set.
            if (mode == PlayOrder.SHUFFLE) {
                // Only shuffle if needed
                if (playlist == null ||
                         !nextPlaylist.matches(playlist)) {
                    nextPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Stored under PLAYLIST_MODE in the shared "com.JalroVik.AudioActivity" preferences, where
        // getShuffleMode reads it back; commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences(
                "com.JalroVik.AudioActivity", 0); 
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes show the repeat-off image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            Drawable image;
            switch (repeatMode) {
                case ALL_TRACKS:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all);
                    break;
                case ONE_TRACK:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one);
                    break;
                case OFF:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off);
                    break;
                default:
                    image = getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off);
                    break;
            }
            indicator.setImageDrawable(image);
        }
    }

    /**
     * The mode goes to the service itself and to the activity's playlist. It is then stored under
     * REPEAT_MODE for getRepeatMode, and commit writes synchronously.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences(
                "com.JalroVik.AudioActivity", 0); 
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

    private void updatePlayButtons(boolean isActive) {
        // When both buttons exist, exactly one shows: pause while the service plays this
        // activity's playlist, and play otherwise, even if the service is playing something else.
        // Each button is looked up once and cached.
        isActive = (isActive && isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewStatus(String statusHtml) {
        // True for a non-null address that differs from lastBadHtml; null is never new.
        return (statusHtml != null && !statusHtml.equals(lastBadHtml));
    }

    private void playTrack(int index) {
        // The index is set on the activity's playlist first, so the playlist handed to the service
        // already points at the chosen track, and TRACK_INDEX names the same track. While the
        // service is not connected, nothing more happens.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // getListAdapter is used without a null check, so bindList must have set an adapter before
        // any play request.
        AudioItem audioItem = 
                (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), 
                        null, 
                        this, audioService.getClass());
                intent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar reload the title
                // from the service.
                trackTitleView = null;
                // With no connection yet, the same play intent is used to bind the service;
                // otherwise the seek bar is refreshed right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, 
                            BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }

    }

    private void showToast(String message) {
        // One Toast is kept and reused, so a new message replaces the one showing.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String buildNowPlayingText(AudioItem item) {
        // Example: title Song, artist A, no album, year 1999 and a shareable URI u give Song (A,
        // 1999) u, which is then passed through the listening_to string. With no title, the URI
        // alone is used. A null item gives an empty text to listening_to.
        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (item.isUriShareable()) {
                    if (nowPlaying.length() > 0) nowPlaying += " ";
                    nowPlaying += item.getUri();
                }
             } else {
                 String uri = item.getUri();
                 if (uri != null && uri.length() > 0) {
                     nowPlaying = item.getUri();
                 }
             }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /** Builds intent to share current track info. */
    private Intent buildShareIntent() {
        // The service's now-playing text wins when the service has a track and the text is not the
        // no-track text. Otherwise the activity playlist's current item is described. With
        // neither, the app name fills the listening_to text.
        Intent intent;
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && 
                    !title.equals(getString(R.string.no_track))) {
               nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            // A shareable URI is added even when no title text was found, which gives the bare
            // URI.
            if (item != null && item.isUriShareable()) {
                if (nowPlaying.length() > 0) nowPlaying += " ";
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, 
                    UiHelper.getAppName(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    private void showRefreshSpinner() {
        // Without a menu item yet, the request is remembered in progressPending, and
        // onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true; 
        }
    }

    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // progressPending is cleared even without a menu item, so a spinner requested before the
        // menu existed is dropped.
        progressPending = false;
    }

    /**
     * Updates the seek bar, time labels and play buttons from the audio 
     * service.
     */
    final void updateSeekBar() {
        // The bar is enabled only while the service plays this activity's playlist. Otherwise it
        // is disabled, and the times and buttons are left as they were.
        seekBar = 
                (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // Set progress bar
                    int duration = audioService.getDuration();
                    // The bar's range is the track duration, so progress is set in the same units
                    // that getPosition returns.
                    seekBar.setMax(duration);
                    // The title is taken from the service only when no title view is cached, which
                    // playTrack and onStop arrange by clearing it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = 
                            audioService.getPosition();
                    // A position of -1 is treated as unknown and shown as 0:00 at the start of the
                    // bar; a duration of -1 likewise shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTimeTotal(TimeFormatter.format(totalTime));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // The ticker is posted only while playing, so a paused or stopped track leaves
                    // the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekTicker, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every call.
                seekBar.setOnSeekBarChangeListener(
                        new ProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTimeTotal(String totalTime) {
        // The time views are looked up once and cached; a layout without them leaves these setters
        // doing nothing.
        if (timeTotal == null) {
            timeTotal = 
                    (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    final void setTimeCurrent(String currentTime) {
        if (timeCurrent == null) {
            timeCurrent = 
                    (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(currentTime);
        }
    }

    /** Expands the playlist from resources. */
    final void expandPlaylist() {
        // Builds a base playlist with the album path and the stored modes, publishes it as the
        // current playlist, and asks the manager to add the four resource arrays and save the
        // result. The base playlist is held in a local, so the field changes only when the
        // PLAYLIST_EXPANDED broadcast arrives.
        Intent intent = new Intent(
                "com.JalroVik.Audio160052.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio160052_PlaylistManager.class);
        // Source AUTOMATIC and the class name as owner match the values onCreate uses when it
        // builds the playlist directly.
        Playlist playlist = new PlaylistExpander(this)
        .setPath("Audio160052/playlist_630410_620729_160052")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        if (playlist != null) {
            Audio160052_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio160052_track_files);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio160052_track_titles);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio160052_track_descriptions);
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio160052_track_types);
            // This is the file name that loadPlaylist reads, so the next start can load the saved
            // expansion.
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.FILENAME",
                    "Audio160052_playlist.json");
            intent.putExtra(
                    "com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays until playlistManagerReceiver gets PLAYLIST_EXPANDED, or an ERROR
            // with ERROR_EXPANDING.
            showRefreshSpinner();
        } else {
            // When no base playlist can be built, the list is rebound to the playlist already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }

    final void setTrackTitle(String statusText) {
        // The text is kept in statusText, which the receivers compare with the no-track string and
        // onSaveInstanceState stores.
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        // The stored name wins, with OFF when nothing is stored. The playlist and service
        // fallbacks are reached only if no preferences object is returned. valueOf throws if the
        // stored text names no RepeatMode.
        SharedPreferences preferences = getSharedPreferences(
                "com.JalroVik.AudioActivity", 0); 
        if (preferences != null) {
            repeatMode = RepeatMode.valueOf(
                    preferences.getString("REPEAT_MODE", 
                            RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        // Same scheme as getRepeatMode, with SEQUENTIAL as the default for a missing
        // PLAYLIST_MODE.
        SharedPreferences preferences = getSharedPreferences(
        		"com.JalroVik.AudioActivity", 0); 
        if (preferences != null) {
            playOrder = PlayOrder.valueOf(
                    preferences.getString("PLAYLIST_MODE", 
                    		PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /** Saves the last known list position. */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels, which bindList passes to
        // setSelectionFromTop. Example: row 12 scrolled 30 pixels above the top gives listIndex 12
        // and listTop -30, and the list reopens at that exact spot.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(0); 
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // When there is a playlist, its player state and current index are stored as well.
                if (playlist != null) {
                    editor.putString("playerState", 
                            playlist.getPlayerState().name());  
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /** 
     * Call this method to determine whether current player is playing items 
     * from the playlist. If playlist is playing, then see 
     * audioService.getPosition() for current position. 
     *
     * @return true if audio service is playing track from playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && 
        		playlist.matches(audioService.getPlaylist()));
    }

    // Helpers for the receivers and callback classes

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * The activity the player's notification opens while it plays this album.
     */
    static String getPlayMode() {
        return Audio160052.class.getName();
    }

    static void rebindList(Audio160052 activity, ListView listView) {
        activity.bindList(listView);
    }

    /** Fills the track info fields from the item and its stream status. */
    static void applyStreamInfo(Audio160052 activity, AudioItem item, 
            StreamInfo streamInfo) {
        // The info is compared by reference with the value StreamInfo.empty() returns. Example:
        // item title Radio and song title Tune give Radio, two line separators, then Tune; an
        // empty song title leaves just Radio.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator 
                        + lineSeparator + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // The stream text lists, one per line: online or offline (online for any non-zero
            // status), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStreamStatus() != 0 
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(
                            R.string.metadata_current_listeners, 
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(
                            R.string.metadata_peak_listeners, 
                            Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(
                            R.string.metadata_max_listeners, 
                            Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(
                            R.string.metadata_bitrate, 
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so dialog 2 hides those sections.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /** Returns true if the cache holds a file for the given URI. */
    static boolean isCached(Audio160052 activity, String uri) {
        // True only when the cache service is connected, the URI is non-empty, and a file exists
        // at the cache path for that URI.
        return activity.cacheService != null && uri != null 
                && uri.length() > 0 
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Audio160052 activity, AudioItem item, 
            StreamInfo streamInfo) {
        activity.showTrackInfo(item, streamInfo);
    }

    /** Hands a newly loaded playlist to the audio service. */
    static void syncServicePlaylist(Audio160052 activity, 
            Playlist nextPlaylist) {
        // Hands nextPlaylist to the service while keeping the service on its current track. If the
        // service holds the activity's own playlist object, only the player state is copied. If it
        // holds a different playlist that does not match, the method returns and the service keeps
        // its own. Nothing happens without a service or a new playlist.
        if (activity.audioService != null && nextPlaylist != null) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.resetCache();
                if (oldPlaylist != activity.playlist) {
                    if (!oldPlaylist.matches(nextPlaylist)) {
                        return;
                    }
                    // If this is not the same playlist, then make sure we 
                    // stay on the current track.
                    int newIndex = oldPlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSame(
                            oldPlaylist.getItem(newIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = 
                                activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = nextPlaylist.indexOf(currentItem);
                            // Try matching URI if matching object is not 
                            // found.
                            if (newIndex == -1) {
                                newIndex = nextPlaylist
                                        .indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    if (nextPlaylist.isValidIndex(newIndex)) {
                        nextPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Whenever the service already held a playlist, the new playlist takes the
                // service's player state.
                nextPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(nextPlaylist);
            activity.audioService.refresh();
        }
    }

    static void setPlayButtonsActive(Audio160052 activity, boolean isActive) {
        activity.updatePlayButtons(isActive);
    }

    static boolean hasNewStatus(Audio160052 activity, String statusHtml) {
        return activity.isNewStatus(statusHtml);
    }

    /** Stops the time blink and shows the current time again. */
    static void stopTimeBlinking(Audio160052 activity) {
        // Needs both the blinker and a cached time view; if timeCurrent was never looked up, the
        // blink is not stopped.
        if (activity.timeBlinker != null && activity.timeCurrent != null) {
            activity.timeBlinker.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    static void resetSeekBar(Audio160052 activity) {
        // Looks the seek bar up again when onStop has left it null.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    static void startTimeBlinking(Audio160052 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.start();
        }
    }

    static void refreshModeIndicators(Audio160052 activity) {
        // Both indicators show the stored modes, not the modes of the current playlist.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio160052 activity) {
        activity.playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play hands the activity's playlist to the service and starts its current index, or 0
        // without a playlist; pause and stop only send intents. Nothing is sent while the service
        // is disconnected.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this, audioService.getClass());
                    intent.putExtra("com.JalroVik.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), 
                            null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go through the service.
                // Otherwise only the activity playlist's current index moves and the list is
                // redrawn, with nothing played.
                if (isPlayingPlaylist()) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPreviousAction(),
                                null, 
                                this, audioService.getClass());
                        startService(intent);
                    }
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = 
                            (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getNextAction(), 
                                null, 
                                this, audioService.getClass());
                        startService(intent);
                    }
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = 
                            (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as on, so a tap then turns shuffle off.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap steps through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF, with a
                // toast naming the new mode.
                switch (repeatMode) {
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled = false;
        // The item ID holds the list position set in onCreateContextMenu, and listOffset turns it
        // into a playlist index. The group ID picks the action; an ID of -1 or an unknown group
        // goes to super.
        int position = item.getItemId();
        if (position != -1) {
            position = listOffset + position; 
            switch (item.getGroupId()) {
                case 4:
                    // With sharing off, the selection is still reported as handled.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String nowPlaying = buildNowPlayingText(item2);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, 
                                            UiHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast toast = Toast.makeText(this, 
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, 
                                    R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    isHandled = true;
                    break;
                case 6:
                    // Start loading the track info
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position); 
                    }
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // pendingItem tells onPrepareDialog which item to load info for when
                        // dialog 3 appears.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                    isHandled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        // Groups 11 and 12 download the item to the cache and differ only in the
                        // autoplay flag. Live streams and items that cannot be cached are skipped.
                        if (audioItem != null && audioItem.isCacheable() && 
                        		!audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadItem(audioItem.getUri(),
                                        false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null, 
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.JalroVik.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.JalroVik.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && 
                        		!audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadItem(audioItem.getUri(),
                                        false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null, 
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.JalroVik.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.JalroVik.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 13:
                    // Cancelling a download needs the cache service connection; without it nothing
                    // happens.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    isHandled = true;
                    break;
                case 14:
                    playTrack(position);
                    isHandled = true;
                    break;
                case 15:
                    playTrack(position);
                    isHandled = true;
                    break;
                case 16:
                    // Groups 16 and 17 pause or stop only when the item is the current track of a
                    // playlist matching the service's; for any other item, nothing is sent.
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistCompatible = playlist
                                .matches(audioService.getPlaylist());
                        boolean isActiveTrack = isPlaylistCompatible && 
                                playlist.isCurrentIndex(position);
                        if (isActiveTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    isHandled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistCompatible = playlist
                                .matches(audioService.getPlaylist());
                        boolean isActiveTrack = isPlaylistCompatible && 
                                playlist.isCurrentIndex(position);
                        if (isActiveTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), 
                                    null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    isHandled = true;
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistCompatible = playlist.matches(
                                audioService.getPlaylist());
                        boolean isActiveTrack = isPlaylistCompatible && 
                                playlist.isCurrentIndex(position);
                        // A local flag, separate from the needsRefresh field, that redraws the
                        // list only when progress was reset.
                        boolean needsRefresh = false;
                        // The active track is also sought to 0. Any other item only has its cached
                        // progress set to 0, which needs the cache service.
                        if (isActiveTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist
                                        .getItemUri(position), 0);
                            }
                            needsRefresh = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist
                                        .getItemUri(position), 0);
                                needsRefresh = true;
                            }
                        }
                        if (needsRefresh) {
                            BaseAdapter listAdapter = 
                                    (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    isHandled = true;
                    break;
                case 19:
                    // Group 19 deletes the cached file, either directly through the cache service
                    // or through a DELETE intent when the service is not connected.
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DELETE",
                                        null, 
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.JalroVik.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    isHandled = true;
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The music controls are inflated from the stub. setInflatedId(-1) lets the inflated root
        // keep the ID from its own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            // A stub that inflates nothing is hidden.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)inflated
                        .findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A color the parser rejects leaves the title in its default color.
                    try {
                        trackTitleView.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        // One local serves the previous button and then the next button.
        ImageButton nextButton = 
                (ImageButton)findViewById(R.id.prev);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        nextButton = 
                (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View viewButton = findViewById(R.id.indicator_shuffle_box);
        if (viewButton != null) {
            viewButton.setOnClickListener(this);
        }

        viewButton = findViewById(R.id.indicator_repeat_box);
        if (viewButton != null) {
            viewButton.setOnClickListener(this);
        }

        // The theme is resolved once; a value already set is kept.
        if (themeId == -1) themeId = UiHelper.getThemeId(this);

        // Set up the action bar and its theme
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, 
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Style background frosting
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean wasGettingTrackInfo = false;

        // Restores the track info state and menu flags saved in onSaveInstanceState. A saved
        // pendingItem means info was still loading.
        if (savedInstanceState != null) {
            showingTrackInfo = 
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastBadHtml;
             pendingItem = 
            		 savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                wasGettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = 
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = 
                    savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Activity was just created rather than just destroyed and recreated
        needsRefresh = (savedInstanceState == null);
        // While the manager is loading or expanding, no new request is made; the running request's
        // broadcast reaches the receivers registered in onStart.
        boolean isExpanding = Audio160052_PlaylistManager.isLoadingOrExpanding(this);
        if (!isExpanding) {
            this.playlistExpandable = 
                    Playlist.isExpandable(this,
                            R.array.Audio160052_track_types, 
                            R.array.Audio160052_track_files);
            // In this branch the playlist stays null until playlistManagerReceiver sets it from
            // the manager's answer.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to a day old unless track info
                // is being shown or loaded
                loadPlaylist((showingTrackInfo || wasGettingTrackInfo) ? 0 : 
                        86400000L);
            } else {
                // Only expand the playlist now if it can't be refreshed
                playlist = new PlaylistExpander(this)
                .setPath("Audio160052/playlist_630410_620729_160052")
                .setResources(this,
                    R.array.Audio160052_track_files, 
                    R.array.Audio160052_track_titles, 
                    R.array.Audio160052_track_descriptions, 
                    R.array.Audio160052_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                bindList(listView);
            }
        } else {
            // Expandability is recomputed only on a fresh start; after recreation, the saved flag
            // is used.
            if (savedInstanceState == null) {
                this.playlistExpandable = 
                        Playlist.isExpandable(this,
                                R.array.Audio160052_track_types, 
                                R.array.Audio160052_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown for a running expansion but not for a running load.
            if (Audio160052_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ActivityHelper.init(this);

        // Remember the current display rotation
        WindowManager windowManager = 
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        } 

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, 
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo listViewInfo = 
        		(AdapterView.AdapterContextMenuInfo)menuInfo;
        // menuInfo is cast to AdapterContextMenuInfo, which holds for the list registered in
        // onCreate. The raw list position becomes the item ID, and onContextItemSelected adds
        // listOffset again.
        int position = listViewInfo.position + listOffset;
        // An invalid position or a missing playlist gives a menu with nothing added.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // Show that the context menu has been activated
                menu.setHeaderTitle(item.getTitle());
                // Create the item Info menu option
                menu.add(
                        6, 
                        listViewInfo.position, 
                        0, 
                        R.string.audio_context_menu_track_info);
            } else {
                // Show that the context menu has been activated if no title 
                // metadata available for track
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Share is offered for every valid row, including one whose item is null.
            if (shareEnabled) {
                // Share item option
                menu.add(
                        4, 
                        listViewInfo.position, 
                        0, 
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 is the About box, 2 shows track info, and 3 is the loading indicator; other IDs
        // go to super.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater layoutInflater = 
                         LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it each
                // time the dialog opens.
                trackInfoView = layoutInflater.inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder alertBuilder = 
                        new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListener2(this))
                    .setOnCancelListener(
                            new DialogCancelListener2(this));
                dialog = alertBuilder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                // Cancelling hands control to CancelTaskListener.
                progressDialog.setIndeterminate(true);
                progressDialog
                    .setOnCancelListener(
                            new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Setup share menu
        if (shareProviderEnabled) {
            // The share intent is built once here, so it describes the track that is current when
            // the menu is created.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = 
                        (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                } 
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The info task is cancelled with interruption, and the item and service references are
        // dropped; unbinding is done in onStop.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, 
            long id) {
        // A tap on a row plays that track, with listOffset mapping the row to the playlist index.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        // The item counts as handled when this switch, UiHelper.handleOptionsItem or super claims
        // it. The shuffle items, and the repeat items when there is no playlist, leave isHandled
        // false and are passed on.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), 
                            null, 
                            this, audioService.getClass());
                    startService(intent);
                }
                isHandled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so bindList can restore it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                isHandled = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                isHandled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;  
            case R.id.goto_current_track: 
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // For this item, the no-current-track toast is shown in every case.
                Toast toast = Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG);
                toast.show();
                isHandled = true;
                break;  
        }
        return isHandled || UiHelper.handleOptionsItem(this, item) || super
                .onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saving on each pause gives bindList a position to restore.
        saveListPosition();

        configRetained = false;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set. The
        // artist, album, year, stream and description sections each show their heading, line and
        // text when the field is non-empty, and hide all three otherwise. An empty title shows the
        // no-title text.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.title_text);
                    if (trackInfoTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) 
                        {
                            trackInfoTextView.setText(trackInfoTitle);
                        } else {
                            trackInfoTextView.setText(
                                    getString(R.string.track_has_no_title));
                        }
                    }
                    View trackInfoLineView = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View trackInfoLineView2 = trackInfoView
                            .findViewById(R.id.artist_line);
                    trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) 
                    {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setText(trackInfoArtist);
                            trackInfoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.GONE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.GONE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setVisibility(View.GONE);
                        }
                    }
                    trackInfoLineView = trackInfoView
                            .findViewById(R.id.album_heading);
                    trackInfoLineView2 = trackInfoView
                            .findViewById(R.id.album_line);
                    trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
                    {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setText(trackInfoAlbum);
                            trackInfoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.GONE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.GONE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setVisibility(View.GONE);
                        }
                    }
                    trackInfoLineView = trackInfoView
                            .findViewById(R.id.year_heading);
                    trackInfoLineView2 = trackInfoView
                            .findViewById(R.id.year_line);
                    trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) 
                    {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setText(trackInfoYear);
                            trackInfoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.GONE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.GONE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setVisibility(View.GONE);
                        }
                    }
                    trackInfoLineView = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    trackInfoLineView2 = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && 
                            trackInfoShoutcast.length() > 0) {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setText(trackInfoShoutcast);
                            trackInfoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.GONE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.GONE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setVisibility(View.GONE);
                        }
                    }
                    trackInfoLineView = trackInfoView
                            .findViewById(R.id.description_heading);
                    trackInfoLineView2 = trackInfoView
                            .findViewById(R.id.description_line);
                    trackInfoTextView = (TextView)trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null && 
                            trackInfoDescription.length() > 0) {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setText(trackInfoDescription);
                            trackInfoTextView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied by a runnable posted to the
                            // scroll view, so it runs on a later pass of the message queue rather
                            // than during this setup.
                            ScrollView scrollView = (ScrollView)
                                    trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(
                                        new ScrollToPositionRunnable(this, 
                                                scrollView));
                            }
                        }
                    } else {
                        if (trackInfoLineView != null) {
                            trackInfoLineView.setVisibility(View.GONE);
                        }
                        if (trackInfoLineView2 != null) {
                            trackInfoLineView2.setVisibility(View.GONE);
                        }
                        if (trackInfoTextView != null) {
                            trackInfoTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts loading info for pendingItem. A live stream fetches the status page
            // at its URI, a packaged asset is read for metadata, and any other item's stream is
            // probed. The result goes to the listener built for the item.
            AudioItem newItem = pendingItem;
            if (newItem != null) {
                boolean isStream = newItem.getType().isLiveStream();
                if (isStream) {
                    String statusHtml = newItem.getUri();
                    // A stream whose address equals lastBadHtml gets empty stream info at once
                    // instead of a new request.
                    if (isNewStatus(statusHtml)) {
                        pendingItem = newItem;
                        ItemLoadListener callback = new ItemLoadListener(this, 
                                newItem);
                        HttpInfoTask httpInfoTask = new HttpInfoTask(callback);
                        infoLoadTask = httpInfoTask;
                        String[] addresses = { statusHtml };
                        httpInfoTask.execute(addresses);
                    } else {
                        StreamInfo streamInfo = StreamInfo.empty();
                        showTrackInfo(newItem, streamInfo);
                    }
                } else {
                    pendingItem = newItem;
                    ItemInfoListener callback = new ItemInfoListener(this,
                            newItem); 
                    if (newItem.isAsset()) {
                        MetadataLoadTask metadataTask = 
                                new MetadataLoadTask(callback);
                        infoLoadTask = metadataTask;
                        try {
                            String itemUri = newItem.getUri();
                            // Assets are opened relative to the playlist's folder: folder F and
                            // URI a.mp3 give F/a.mp3. An empty or missing folder leaves the URI
                            // unchanged.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                itemUri = folder + "/" + itemUri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(itemUri);
                            metadataTask.execute(afd);
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the task and pending item are
                            // dropped and TrackInfoRunnable is posted instead.
                            ex.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new TrackInfoRunnable(this, newItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = 
                                new StreamInfoTask(callback);
                        infoLoadTask = streamInfoTask;
                        String[] addresses = { newItem.getUri() };
                        streamInfoTask.execute(addresses);
                    }
                }
            } else {
                // Without a pending item, an error toast is posted.
                if (handler != null) {
                    handler.post(new ToastErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the current shuffle option
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // Each time the menu is about to show, the submenu items matching the stored shuffle and
        // repeat modes are checked.
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = (getShuffleMode() == PlayOrder.SEQUENTIAL) ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                item = subMenu.findItem(itemId);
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
        // Only refresh if playlist is expandable
        if (playlistExpandable) {
            // On return to the screen, the stored manager status decides: EXPANDED expands again,
            // SAVED reloads with a one-day limit, and any other status does nothing.
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio160052_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is only kept here; onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after use, so a later resume does not jump back to it.
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stash list state
        listState = getListView().onSaveInstanceState();
        // The list state is stored both in the bundle and in the listState field.
        outState.putParcelable("listState", listState);

        // If we were getting track info, then save that item
        if (pendingItem != null) {
            // An item whose info is still loading is saved; onCreate then passes 0 as the playlist
            // age limit after recreation.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while dialog 2 shows; otherwise nothing is stored, and
        // onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Set ActionBar theme
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        // Get user preference for the player type
        streamType = PodcastPreferences.getPlayerType(this);

		// Binding is requested once per start: the audio service through a START intent and the
		// cache service through a plain intent. bindRequested blocks a second request until onStop
		// clears it.
		if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.JalroVik.audio.action.START",
                    null,
                    this, AudioService.class);
            intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // The receivers are created and registered only when onStop has left them null, so each
        // one is registered once at a time.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.JalroVik.broadcast.STATE_CHANGED");
            intentFilter.addAction(
                    "com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.JalroVik.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT); 
            audioReceiver = new Audio160052$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }


        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
            .addAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio160052$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Until the service connects, audioService may still be null, and the bar is then
        // disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on every stop unless the manager reports that it is already saving
        // or expanding.
        if (playlistExpandable && 
                !Audio160052_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheInfoTask != null) {
            cacheInfoTask.cancel(true);
            cacheInfoTask = null;
        }

        // Both connections are unbound when either flag is set, and both flags are cleared so the
        // next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }


        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again after the next start. Hiding the
        // spinner also clears any stored spinner request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();

        // LifecycleHelper.onStop runs last, after the services and receivers have been released.
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
