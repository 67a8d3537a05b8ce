/*
 * Shows one playlist of audio tracks in a list, with play, pause, previous and next buttons,
 * shuffle and repeat indicators, a seek bar, elapsed and total times, a track-info dialog, and a
 * per-track context menu for ringtones, sharing and caching. When the resource arrays describe an
 * expandable playlist, it is loaded from a saved JSON file or expanded by the
 * Audio160069_PlaylistManager service, whose broadcasts the playlist receiver turns back into the
 * playlist field; otherwise it is built directly from the arrays. Playback runs in AudioService,
 * reached through intents and a bound connection, and its state broadcasts drive the controls
 * through the audio-service receiver. The receivers and the static helper methods here share the
 * playlist, audioService, cacheService, seekBar and statusText fields. onStart binds the services
 * and registers the receivers; onStop saves, unbinds and unregisters them, so broadcasts reach the
 * screen only while it is started.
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

public class Audio160069 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean sEnabled = true;

    /**
     * Static helper shared by all instances; onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();

    /**
     * Name of the file the playlist manager loads from and saves to; it is passed with every load,
     * save and expand request.
     */
    private static final String FILENAME = "Audio160069_playlist.json";
    private static final String PREFS_NAME = "com.JalroVik.AudioActivity";
    /**
     * Path given to PlaylistExpander when this screen's playlist is built or expanded.
     */
    private static final String PLAYLIST_NAME = "Audio160069/playlist_630410_620729_160069";

    /**
     * Milliseconds between the progress refreshes that updateProgressUi posts on the seek bar
     * while playing.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;
    /**
     * 24*60*60*1000 = 86,400,000 ms, well inside int range; this is the largest age of a saved
     * playlist that loadPlaylist may reuse.
     */
    private static final int PLAYLIST_EXPIRATION_MSECS = 1*(24*60*60*1000); // 1 day

    /**
     * Dialog ids for showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
     * fills it.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int MEDIA_INFO_DIALOG = 2;
    private static final int GET_MEDIA_INFO_DIALOG = 3;

    /**
     * Context-menu group ids. onContextItemSelected picks the action by group, while the item id
     * carries the list row.
     */
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION_SOUND = 2;
    private static final int MENU_ALARM_SOUND = 3;
    private static final int MENU_SHARE_TRACK = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_CACHE_AND_PLAY = 11;
    private static final int MENU_CACHE = 12;
    private static final int MENU_CANCEL_CACHE = 13;
    private static final int MENU_FOLLOW_PLAYING = 14;
    private static final int MENU_FOLLOW_QUEUING = 15;
    private static final int MENU_PAUSE_TRACK = 16;
    private static final int MENU_STOP_TRACK = 17;
    private static final int MENU_RESTART_TRACK = 18;
    private static final int MENU_DELETE_CACHE = 19;

    /**
     * Stays -1 until onCreate asks UiHelper for the theme.
     */
    int themeId = -1;

    /**
     * Reloaded from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Found lazily by setCurrentTime. stopTimeBlinking needs it to be non-null before it stops the
     * blink and makes the text visible again.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private ImageView frostingView;

    /**
     * Looked up again on each updateProgressUi call and cleared in onStop, so it is found afresh
     * after the screen restarts.
     */
    SeekBar seekBar;

    /**
     * The screen's playlist, replaced by the playlist receiver on load or expansion; it stays null
     * until one is built or loaded.
     */
    Playlist playlist;

    /**
     * Main-thread handler used to post track-info results and errors.
     */
    private final Handler uiHandler = new Handler();

    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean expandPlaylistOnResume = false;

    /**
     * List scroll state from onRestoreInstanceState; onResume applies it once and then drops it.
     */
    private Parcelable listState;

    /**
     * True between onRetainNonConfigurationInstance and the following onPause.
     */
    private boolean retainingConfig;

    private int lastRotation = -1;

    /**
     * Added to adapter positions to get playlist indices in the click, context-menu and
     * context-item handlers.
     */
    private int listOffset;

    /**
     * The last text given to setTrackTitle. The receivers compare it with the no-track string, and
     * it is saved across recreation.
     */
    String statusText;

    /**
     * True only when the activity starts without saved state; bindListAdapter uses it to autostart
     * the first track once.
     */
    boolean initialLoad;

    private Audio160069$PlaylistManagerReceiver playlistReceiver;
    /**
     * Whether the resource arrays describe an expandable playlist. It decides between loading and
     * building in onCreate, and it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
     * start the spinner later.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * The track-info fields are saved in onSaveInstanceState and restored in onCreate, so the
     * dialog's content survives recreation. storeTrackInfo fills the strings and onPrepareDialog
     * shows them.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as a Parcelable so a recreated activity
     * knows gathering was under way.
     */
    AudioItem pendingItem;
    /**
     * The running info task; it is cleared when results are shown and cancelled in onDestroy.
     */
    InfoLoadTask trackInfoTask;
    /**
     * A live-stream URI equal to this value skips the HTTP fetch. The field is volatile so a write
     * from another thread is seen by the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Cancelled and dropped in onStop.
     */
    CacheSyncTask4 metadataTask;

    InfoLoadTask ringtoneTask;

    /**
     * Blinks the elapsed-time text while playback is paused; the static helpers below start and
     * stop it.
     */
    AutoHideTimer timeBlinker = new AutoHideTimer(new Audio160069BlinkRunnable(this));

    /**
     * Posted on the seek bar PROGRESS_UPDATE_INTERVAL ms after each updateProgressUi call that
     * finds the service playing.
     */
    Runnable progressUpdater = new Audio160069ProgressUpdater(this);

    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * The bound services, set through the two connections and null until bound; the receivers and
     * static helpers read them directly.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    private Audio160069$AudioServiceReceiver audioServiceReceiver;
    private Audio160069$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Together these flags keep onStart and playTrack from binding twice; onStop resets both after
     * unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    private ServiceConnection audioConnection = new Audio160069ServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio160069CacheConnection(this);

    /**
     * Feature switches for the context menu and the share action; each menu entry and its handler
     * check the same flag.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareItemEnabled = true;
    private boolean shareProviderEnabled = true;

    boolean timeShown;

    /**
     * Formats a time through TimeFormatter; the audio-service receiver uses it for seek positions.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for one item. With a title, the album, artist and year that are
     * present follow in parentheses, and a shareable URI is appended. Example: title "Song", album
     * "A", no artist and year "1999" give "Song (A, 1999)". Without a title, the URI (or an empty
     * string) becomes the name and nothing else is added. The name is placed into the listening_to
     * string, which is returned even for a null item.
     */
    private String describeItem(AudioItem item) {
        String name = "";
        String album = "";
        String artist = "";
        String year = "";

        if (item != null) {
            String speaker = item.getTitle();

            if ((speaker == null) || (speaker.length() <= 0)) {
                name = item.getUri();
                if ((name == null) || (name.length() <= 0)) {
                    name = "";
                } else {
                    name = item.getUri();
                }
            } else {
                name = speaker;

                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getYear();

                boolean haveAlbum = ((album != null) && !(album.length() <= 0));
                boolean haveArtist = ((artist != null) && !(artist.length() <= 0));
                boolean haveYear = ((year != null) && !(year.length() <= 0));

                if (haveAlbum || haveArtist || haveYear) {
                    name += " (";
                    if (haveAlbum) {
                        name += album;
                        if (haveArtist) {
                            name += ", " + artist;
                        }
                        if (haveYear) {
                            name += ", " + year;
                        }
                    } else if (haveArtist) {
                        name += artist;
                        if (haveYear) {
                            name += ", " + year;
                        }
                    } else if (haveYear) {
                        name += year;
                    }
                    name += ")";
                }
                if (item.isUriShareable()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, name);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a phone is present when the type is ringtone; each failure
     * shows a toast. Otherwise SetRingtoneService starts with the item, the playlist folder and
     * the type. type must be one of the three RingtoneManager types, because the toasts name it
     * through ringtoneTypeName, which throws for any other.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent newIntent = new Intent(this, SetRingtoneService.class);
                        newIntent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
                        newIntent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        newIntent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(newIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved file if it is younger than
     * maxAgeMillisecs. The answer returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadIntent = new Intent(
                "com.JalroVik.Audio160069.PlaylistManager.action.LOAD",
                null,
                this,
                Audio160069_PlaylistManager.class);
        loadIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", FILENAME);
        loadIntent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Creates the list adapter on the first call and afterwards only swaps in the current
     * playlist. It then scrolls to the row and offset that savePreferences stored. A null list
     * view does nothing.
     */
    private void bindListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160069));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            //  restore position in list
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int oldPos = settings.getInt("listIndex", 0);
                int oldTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(oldPos, oldTop);
            }

            // On the first load after a cold start, the first track autostarts when the service is
            // idle, or when it is neither playing nor paused while on another playlist. A service
            // playing or paused elsewhere keeps running.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (!audioService.isPlaying() && !audioService.isPaused() && !isSamePlaylist)) {
                    //  autostart first track
                    this.playTrack(0);
                }
                // initialLoad is cleared only once both a playlist and a service exist, so a call
                // made before the service binds can still autostart later.
                initialLoad = false;
            }
        }
    }

    /**
     * Static entry so the receivers in their own files can reach this private method; the other
     * one-line static wrappers below serve the same purpose.
     */
    static void rebindListAdapter(Audio160069 activity, ListView lv) {
        activity.bindListAdapter(lv);
    }

    /**
     * Fills the track-info strings. With real stream info, a non-empty song title goes below the
     * item title after a blank line. The status, listener counts and bitrate then form one block,
     * one value per line, and a non-zero stream status reads online. For null or the empty
     * StreamInfo instance (compared by reference), only the item title is kept and the stream
     * block is empty. Artist, album and year are cleared in every case, and the description always
     * comes from the item.
     */
    static void storeTrackInfo(Audio160069 activity, AudioItem item, StreamInfo streamInfo) {
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStreamStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item first, so nothing is restarted or saved as still in
     * progress, then posts the display step to the main thread's queue.
     */
    private void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio160069TrackInfoRunnable(this, item, streamInfo));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the order on the local playlist and shuffles it when switching to SHUFFLE. The
     * service's playlist gets the same order, but it is shuffled separately only when there is no
     * local playlist or it does not match the local one. The mode is then shown, committed under
     * PLAYLIST_MODE in the PREFS_NAME preferences that getPlaylistMode reads, and announced when
     * msg is non-empty.
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE &&
                    (playlist != null ? !audioPlaylist.matches(playlist) : true)) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        //  save state
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OFF and any other unmatched mode show the off icon; a missing indicator view is skipped.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (mode) {
            case OFF:
                repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, shows it, commits it under
     * REPEAT_MODE for getRepeatMode, and toasts a non-empty msg.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        //  save state
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only while playing and while the
     * service is on this screen's playlist. Buttons not yet found are looked up again on each
     * call.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseNotPlay = (isPlaying && isPlaybackHere());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseNotPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseNotPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isRefreshEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * service gives for that URI.
     */
    static boolean isCached(Audio160069 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null value that differs from lastBadHtml.
     */
    private boolean hasNewHtml(String html) {
        return ((html != null) && !html.equals(lastBadHtml));
    }

    /**
     * Requires the list adapter to be set, because the selection comes from it; a null selection
     * or an unbound service does nothing after the index is marked. The playlist goes to the
     * service with autoplay off, and the service's play action starts with the index. Dropping
     * trackTitleView makes updateProgressUi take the now-playing title again. Without a
     * connection, the same intent is used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem selection = (AudioItem) getListAdapter().getItem(position);

        if (selection != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgressUi();
            }
        }
    }

    static void postTrackInfo(Audio160069 activity, AudioItem item, StreamInfo streamInfo) {
        activity.showTrackInfo(item, streamInfo);
    }

    /**
     * Makes the service use the given playlist while keeping its place. If the service already
     * holds a different playlist object that does not match, the method returns early and the
     * service keeps its own. For a matching copy, the copy's current index is kept unless it is -1
     * or points at an item other than the playing one; in that case the playing item is looked up
     * in the new playlist, first as an item and then by URI. Example: the copy reports -1 while
     * the service plays an item found at index 5, so the new playlist's current index becomes 5.
     */
    static void syncServicePlaylist(Audio160069 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetCache();
                if (servicePlaylist != activity.playlist) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int playingIndex = servicePlaylist.getCurrentIndex();
                    if (playingIndex == -1 ||
                            !AudioItem.isSame(servicePlaylist.getItem(playingIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem playingItem = activity.audioService.getCurrentItem();
                        if (playingItem != null) {
                            playingIndex = playlist.indexOf(playingItem);
                            if (playingIndex == -1) {
                                playingIndex = playlist.indexOfUri(playingItem.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(playingIndex)) {
                        playlist.setCurrentIndex(playingIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist, even when it is
                // this same object.
                playlist.setPlayerState(activity.audioService.getState());
            }
            // Also reached when the service had no playlist yet, so the new one is handed over in
            // that case too.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void showPlayPauseState(Audio160069 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    static boolean isPollingEnabled() {
        return false;
    }

    static boolean isNewHtml(Audio160069 activity, String html) {
        return activity.hasNewHtml(html);
    }

    /**
     * Names the ringtone type for messages; any type other than ringtone, notification or alarm
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String s;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            s = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            s = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return s;
    }

    /**
     * Finds the total-time view on first use and skips the update silently if the layout lacks it.
     */
    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) Audio160069.this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    static boolean isTitleTrackingEnabled() {
        return true;
    }

    /**
     * Resets the saved track-info scroll and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Audio160069 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Package-visible so the receivers can write the elapsed time; the view is found once and then
     * kept.
     */
    final void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) Audio160069.this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    static boolean isCacheTrackingEnabled() {
        return false;
    }

    /**
     * Clears the pending item and returns null, the field's new value; clearTrackInfoTask,
     * clearInitialLoad and clearRingtoneTask follow the same pattern.
     */
    static AudioItem clearPendingItem(Audio160069 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Builds a playlist descriptor carrying the path, the stored play order and repeat mode, and
     * this class as owner. It publishes the descriptor in the manager's static slot and starts the
     * EXPAND action with the resource arrays for the files, titles, descriptions and types. The
     * manager is told to save after expanding, and the refresh spinner runs until the playlist
     * receiver sees PLAYLIST_EXPANDED or an expansion error. If no descriptor could be built, a
     * toast appears and the list is bound to the current playlist.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent(
                "com.JalroVik.Audio160069.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio160069_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
            .setPath(PLAYLIST_NAME)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (playlist != null) {
            Audio160069_PlaylistManager.setCurrentPlaylist(playlist);
            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio160069_track_files);
            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio160069_track_titles);
            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio160069_track_descriptions);
            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio160069_track_types);

            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME",
                    FILENAME);
            expandPlaylistIntent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandPlaylistIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Records the text in statusText even when the title view is missing, so the receivers and the
     * saved state still see it.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    static InfoLoadTask clearTrackInfoTask(Audio160069 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE from the PREFS_NAME preferences, defaulting to OFF. valueOf returns a
     * constant or throws, so the fallback chain below runs only when no preferences object comes
     * back. A stored name that matches no constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Same scheme as getRepeatMode, but for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    /**
     * Stores the first visible row and its top offset in this activity's own preferences, which
     * bindListAdapter reads back; these are separate from the PREFS_NAME file that holds the
     * modes. The player state and current index are added when a playlist exists.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View startView = getListView().getChildAt(0);
        // An empty list has no first child, so the offset falls back to 0.
        int top = (startView == null) ? 0 : startView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists, and the playlist matches the
     * service's. The receivers and the previous and next buttons use it to tell whether the
     * service is playing this screen's playlist.
     */
    final boolean isPlaybackHere() {
        return ((audioService != null) &&
                (playlist != null) &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Also makes the elapsed time visible again after blinking; does nothing until the time view
     * has been found.
     */
    static void stopTimeBlinking(Audio160069 activity) {
        if (activity.timeBlinker != null && activity.currentTimeView != null) {
            activity.timeBlinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; otherwise any phone type except
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: first, the service's now-playing text (unless it is the no-track string) plus
     * the current item's shareable URI. Without a loaded track, the description of the playlist's
     * current item is used instead. If the text is still empty, the app name is used. The result
     * is returned as a plain-text ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingTxt = audioService.getNowPlayingText();
            if ((nowPlayingTxt != null) && (nowPlayingTxt.length() > 0) &&
                    !nowPlayingTxt.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlayingTxt);
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isUriShareable()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    UiHelper.getAppName(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * With the refresh item present, the spinner replaces it now; otherwise progressPending tells
     * onCreateOptionsMenu to do so when it creates the item.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar again if onStop cleared it, then rewinds both the bar and the time to
     * zero.
     */
    static void resetProgress(Audio160069 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Restores the refresh icon and cancels any deferred spinner request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar and the times from the service. The bar is enabled only when the
     * service is on this screen's playlist; its max is the track duration, and -1 from getPosition
     * or getDuration shows 0:00. While playing, progressUpdater is posted for
     * PROGRESS_UPDATE_INTERVAL ms later. Each call installs a new seek listener in place of the
     * old one.
     */
    final void updateProgressUi() {
        seekBar = (SeekBar) Audio160069.this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlaybackHere()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means playTrack or onStop dropped it, or it was never
                    // found, so the now-playing title is set afresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater,
                                PROGRESS_UPDATE_INTERVAL);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio160069SeekBarListener(this));

                // The buttons follow the service's playing flag only on this path; when the bar is
                // disabled they are left as they are.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist is published in the manager's
     * static slot before the service starts.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.JalroVik.Audio160069.PlaylistManager.action.SAVE",
                null,
                this,
                Audio160069_PlaylistManager.class);
        saveIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", FILENAME);
        Audio160069_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    static void startTimeBlinking(Audio160069 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.start();
        }
    }

    /**
     * Both indicators follow the stored preferences rather than the playlist objects.
     */
    static void updateModeIndicators(Audio160069 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio160069 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialLoad(Audio160069 activity) {
        activity.initialLoad = false;
        return false;
    }

    static InfoLoadTask clearRingtoneTask(Audio160069 activity) {
        activity.ringtoneTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays the current index. Previous and next go
     * through the service only when it is on this playlist; otherwise they move this playlist's
     * cursor and redraw the list without a service call. Shuffle toggles between SEQUENTIAL and
     * SHUFFLE. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Each mode change shows a
     * toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case com.JalroVik.R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Without a playlist, track 0 is requested; PLAYER_TYPE is always sent as 0
                    // here.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
                break;
            case com.JalroVik.R.id.pause:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case com.JalroVik.R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case com.JalroVik.R.id.prev:
                if (isPlaybackHere()) {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case com.JalroVik.R.id.next:
                if (isPlaybackHere()) {
                    Intent serviceIntent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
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
                break;
            }
        }
    }

    /**
     * The item id is the adapter position that onCreateContextMenu stored, and listOffset is added
     * here; the group id picks the action. An id of -1 or an unknown group goes to the superclass,
     * which then decides the result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            result = true;
            position += listOffset;
            switch (item.getGroupId()) {
            case MENU_RINGTONE:
                // Each ringtone entry checks its flag again, repeating the check made when the
                // menu was built.
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_ALARM_SOUND:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case MENU_SHARE_TRACK:
                if (shareItemEnabled) {
                    Intent sendIntent = null;

                    // Shares a description of the chosen item, falling back to the app name when
                    // the description is empty; a missing item or playlist shows a toast instead.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String shareText = describeItem(selectedItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        UiHelper.getAppName(this, themeId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        // The item is stored before showDialog so onPrepareDialog can start
                        // fetching its info behind the progress dialog.
                        pendingItem = selectedItem;
                        showDialog(GET_MEDIA_INFO_DIALOG);
                    }
                }
                break;
            case MENU_CACHE_AND_PLAY:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        // Only cacheable, non-live items download. The bound cache service is used
                        // if present; otherwise a DOWNLOAD intent carries the same URI and
                        // autoplay flag.
                        if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadItem(selectedItem.getUri(), false,
                                        true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.JalroVik.extra.FROM_URI",
                                        selectedItem.getUri());
                                downloadIntent.putExtra("com.JalroVik.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            case MENU_CACHE:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadItem(selectedItem.getUri(), false,
                                        false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.JalroVik.extra.FROM_URI",
                                        selectedItem.getUri());
                                downloadIntent.putExtra("com.JalroVik.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            case MENU_CANCEL_CACHE:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                }
                break;
            case MENU_FOLLOW_PLAYING:
                playTrack(position);
                break;
            case MENU_FOLLOW_QUEUING:
                playTrack(position);
                break;
            case MENU_PAUSE_TRACK:
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current track.
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                        if (isSamePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
            case MENU_STOP_TRACK:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                        if (isSamePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
            case MENU_RESTART_TRACK:
                if (audioService != null) {
                    if (playlist != null) {
                        // Restart seeks the current track to zero. For any other row it only
                        // resets the cached progress, which needs a cache service. The list
                        // redraws when either happened.
                        boolean needUpdate = false;
                        boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                        if (isSamePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            needUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            needUpdate = true;
                        }

                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Deletes through the bound cache service, or through a DELETE intent when none is
            // bound.
            case MENU_DELETE_CACHE:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(selectedItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.JalroVik.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.JalroVik.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the controls into their stub, wires the buttons and indicators to onClick, applies
     * the theme, and restores track-info and progress state. The playlist then comes from one of
     * three paths: a manager request when the arrays are expandable, a direct build from the
     * arrays otherwise, or the later broadcast of a manager that is already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.JalroVik.R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.JalroVik.R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // ColorParser may reject the color with IllegalArgumentException; the
                        // catch keeps the layout's color.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        //  keep the default text color
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setupActionBar(ab, false,
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, ab, themeId);
        }

        ListView view = getListView();
        registerForContextMenu(view);

        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            // 0x7F333333 is dark grey with alpha 0x7F, about half opaque.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean needInfoGathering;

        if (savedInstanceState != null) {
            // needInfoGathering is true when the dialog was open or when an item was still being
            // fetched.
            needInfoGathering = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needInfoGathering = true;
            }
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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needInfoGathering = false;
        }

        // Set only on a fresh start, so a recreated activity does not autostart a track.
        initialLoad = (savedInstanceState == null);

        // When the manager is idle, this activity starts the work itself. Otherwise the running
        // load or expansion reports back through the playlist receiver registered in onStart.
        if (!Audio160069_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio160069_track_types,
                    R.array.Audio160069_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                //  a saved playlist may be reused unless track info is being shown
                boolean allowCached = (!showingTrackInfo &&
                        !needInfoGathering) ?
                                true : false;
                loadPlaylist(allowCached ? PLAYLIST_EXPIRATION_MSECS : 0);
            } else {
                // A playlist that cannot be expanded is built synchronously from the arrays and
                // bound at once.
                playlist = new PlaylistExpander(this)
                    .setPath(PLAYLIST_NAME)
                    .setResources(this, R.array.Audio160069_track_files, R.array.Audio160069_track_titles, R.array.Audio160069_track_descriptions, R.array.Audio160069_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(view);
            }
        } else {
            //  if we're starting from cold, then check if this is expandable
            if (savedInstanceState == null) {
                // After recreation the saved flags are kept; a cold start works out expandability
                // from the arrays.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio160069_track_types,
                        R.array.Audio160069_track_files);
            }

            if (Audio160069_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the spinner; a running load does not.
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            // The display rotation at creation is kept in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Only rows with a valid playlist index get a menu. Each item's id is the raw adapter position
     * without listOffset, because onContextItemSelected adds the offset itself. The ringtone entry
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem itemAtPos = playlist.getItem(position);
            if (itemAtPos != null) {
                menu.setHeaderTitle(itemAtPos.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && (hasTelephony())) {
                menu.add(MENU_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareItemEnabled) {
                menu.add(MENU_SHARE_TRACK, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * MEDIA_INFO_DIALOG keeps its inflated view in trackInfoView for onPrepareDialog to fill.
     * GET_MEDIA_INFO_DIALOG is an indeterminate progress dialog whose fetch onPrepareDialog
     * starts. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogFactory
                    .createAboutDialog(this);
            break;
        case MEDIA_INFO_DIALOG:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Audio160069TrackInfoOkListener(this))
                    .setOnCancelListener(new Audio160069TrackInfoCancelListener(this))
                    .create();
            break;
        case GET_MEDIA_INFO_DIALOG: {
            ProgressDialog progressDlg = new ProgressDialog(this);
            dialog = progressDlg;
            progressDlg.setMessage(getString(R.string.getting_track_info));
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new Audio160069TrackInfoProgressCancelListener(this));
            break; }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the playback state when
     * the menu is created. The refresh item is kept only when needRefreshAction is set, and a
     * spinner deferred by showProgress starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportInflater = getSupportMenuInflater();
        supportInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider) menuItem
                        .getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName(
                            "share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        supportInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels an info fetch, clears the pending item and the service reference, and releases the
     * frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService serviceCopy = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Plays the playlist index of the tapped row; negative adjusted positions are ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int adjustedPosition = position + listOffset;
        if (adjustedPosition >= 0) {
            playTrack(adjustedPosition);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * The result is ORed with UiHelper and then with the superclass, each asked only when
     * everything before it returned false. Refresh saves the list position before expanding again.
     * Share builds a fresh intent. The repeat items need a playlist and otherwise fall through.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(serviceIntent);
            }
            result = true;
            break;
        case R.id.refresh:
            savePreferences();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            result = true;
            break;
        //  the shuffle items are also passed on to the helper and the superclass
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            result = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
                break;
            }
            result = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
                break;
            }
            result = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
                break;
            }
            result = false;
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService serviceCopy = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            result = true;
            break;
        default:
            result = false;
            break;
        }

        return result || UiHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Each pause stores the list position and the player state, so bindListAdapter can restore
     * them.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each of artist, album, year, stream and description hides its heading,
     * line and text when empty and shows them otherwise; an empty title shows the no-title string.
     * For the progress dialog, it starts the fetch that fits the pending item and stores the task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == MEDIA_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle == null)
                            || (trackInfoTitle.length() <= 0)) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null)
                        || (trackInfoArtist.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                }

                View heading1 = trackInfoView.findViewById(R.id.album_heading);
                View line1 = trackInfoView.findViewById(R.id.album_line);
                TextView textView1 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null)
                        || (trackInfoAlbum.length() <= 0)) {
                    if (heading1 != null) {
                        heading1.setVisibility(View.GONE);
                    }
                    if (line1 != null) {
                        line1.setVisibility(View.GONE);
                    }
                    if (textView1 != null) {
                        textView1.setVisibility(View.GONE);
                    }
                } else {
                    if (heading1 != null) {
                        heading1.setVisibility(View.VISIBLE);
                    }
                    if (line1 != null) {
                        line1.setVisibility(View.VISIBLE);
                    }
                    if (textView1 != null) {
                        textView1.setText(trackInfoAlbum);
                        textView1.setVisibility(View.VISIBLE);
                    }
                }

                View heading2 = trackInfoView.findViewById(R.id.year_heading);
                View line2 = trackInfoView.findViewById(R.id.year_line);
                TextView textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null)
                        || (trackInfoYear.length() <= 0)) {
                    if (heading2 != null) {
                        heading2.setVisibility(View.GONE);
                    }
                    if (line2 != null) {
                        line2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                } else {
                    if (heading2 != null) {
                        heading2.setVisibility(View.VISIBLE);
                    }
                    if (line2 != null) {
                        line2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoYear);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }

                View heading3 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View line3 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textView3 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null)
                        || (trackInfoShoutcast.length() <= 0)) {
                    if (heading3 != null) {
                        heading3.setVisibility(View.GONE);
                    }
                    if (line3 != null) {
                        line3.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                } else {
                    if (heading3 != null) {
                        heading3.setVisibility(View.VISIBLE);
                    }
                    if (line3 != null) {
                        line3.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(trackInfoShoutcast);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }

                View heading4 = trackInfoView.findViewById(R.id.description_heading);
                View line4 = trackInfoView.findViewById(R.id.description_line);
                TextView textView4 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null)
                        || (trackInfoDescription.length() <= 0)) {
                    if (heading4 != null) {
                        heading4.setVisibility(View.GONE);
                    }
                    if (line4 != null) {
                        line4.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                } else {
                    if (heading4 != null) {
                        heading4.setVisibility(View.VISIBLE);
                    }
                    if (line4 != null) {
                        line4.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(trackInfoDescription);
                        textView4.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll is applied after the text has been laid
                            // out.
                            scrollView.post(new Audio160069ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == GET_MEDIA_INFO_DIALOG) {
            AudioItem selectedItem = pendingItem;
            if (selectedItem != null) {
                // A live stream whose URI equals lastBadHtml shows empty info at once; other live
                // streams are fetched over HTTP.
                if (selectedItem.getType().isLiveStream()) {
                    if (hasNewHtml(selectedItem.getUri())) {
                        pendingItem = selectedItem;
                        StreamTrackInfoListener listener = new StreamTrackInfoListener(this, selectedItem);
                        HttpInfoTask task = new HttpInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(selectedItem.getUri());
                    } else {
                        showTrackInfo(selectedItem, StreamInfo.empty());
                    }
                } else {
                    pendingItem = selectedItem;
                    FileTrackInfoListener listener = new FileTrackInfoListener(this, selectedItem);
                    if (selectedItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        try {
                            String mediaPath = selectedItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset path example: folder "audio" and URI "a.mp3" give
                            // "audio/a.mp3"; a null or empty folder uses the URI alone.
                            String assetPath = ((audioFolder != null)
                                    && !"".equals(audioFolder))
                                    ? audioFolder + "/" + mediaPath : mediaPath;
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();

                            // When the asset cannot be opened, the in-progress markers are cleared
                            // before the error is posted, so a recreated activity does not retry.
                            trackInfoTask = null;
                            pendingItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new AssetErrorRunnable(this, selectedItem));
                            }
                        }
                    } else {
                        // Non-asset files are read through their URI.
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(selectedItem.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    // With no pending item, a runnable reports that there is no info.
                    uiHandler.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; any unmatched
     * repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                int shuffleModeId;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    shuffleModeId = R.id.shuffle_mode_off;
                } else {
                    shuffleModeId = R.id.shuffle_mode_on;
                }
                item = shuffleMenu.findItem(shuffleModeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                int repeatModeId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    repeatModeId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatModeId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatModeId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatModeId = R.id.repeat_mode_off;
                    break;
                }
                item = repeatMenu.findItem(repeatModeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists reload on restart: EXPANDED expands again, SAVED reloads a copy
     * younger than a day, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio160069_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_EXPIRATION_MSECS);
            }
        }
    }

    /**
     * The bundle holds the list state that onSaveInstanceState stored; it is kept until onResume
     * applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstaceState) {
        super.onRestoreInstanceState(savedInstaceState);

        listState = savedInstaceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Marks the configuration change, so retainingConfig stays true until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys must match the ones onCreate reads back, including "LastBad7Html". The dialog's
     * scroll is captured from the live view only while the dialog is shown; otherwise it is not
     * saved and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstaceState) {
        super.onSaveInstanceState(savedInstaceState);

        listState = getListView().onSaveInstanceState();
        savedInstaceState.putParcelable("listState", listState);

        if (pendingItem != null) {
            savedInstaceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstaceState.putString("LastBad7Html", lastBadHtml);
        savedInstaceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstaceState.putInt("TrackInfoScrollY",
                        trackInfoScrollY);
            }
        }
        savedInstaceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstaceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstaceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstaceState.putString("TrackInfoYear", trackInfoYear);
        savedInstaceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstaceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstaceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstaceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstaceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstaceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services once per start and registers each receiver that is
     * absent. It then refreshes the progress UI from whatever service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags false means no bind is pending. The audio and cache services are bound
        // together here and unbound together in onStop.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent initIntent = new Intent(
                    "com.JalroVik.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            initIntent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(initIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.broadcast.STATE_CHANGED");
            filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            filter.addAction("com.JalroVik.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio160069$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio160069$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.JalroVik.Audio160069.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio160069$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateProgressUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the metadata task. It then unbinds both services, unregisters the receivers, and drops the
     * title and seek-bar views so they are looked up again after a restart. The spinner is hidden
     * last, before the lifecycle helper runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio160069_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceConnected || serviceBindRequested) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioServiceCopy = audioService;
    }
}
