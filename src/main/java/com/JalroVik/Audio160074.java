/*
 * A list screen that shows the tracks of one playlist and drives an audio service and a cache
 * service from it. onCreate builds the controls, then either asks Audio160074_PlaylistManager to
 * load a saved playlist or builds one directly from resource arrays. onStart binds both services
 * and registers two receivers that push playback and playlist events back into this activity's
 * fields; onStop undoes all of that. Buttons, list taps and menus mostly become intents started on
 * the audio service. Repeat and shuffle modes are kept in shared preferences, which take priority
 * over the playlist's own values.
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

public class Audio160074 extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * The same file name goes with every LOAD, EXPAND and SAVE request, so all three act on one
     * stored playlist.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio160074_playlist.json";

    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog. The progress dialog
     * starts the fetch, and the info dialog shows the result.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Context-menu group ids. onContextItemSelected switches on the group, while each item id
     * carries the list position. onCreateContextMenu adds only the share and track-info groups.
     */
    private static final int SHARE_CONTEXT_ITEM_ID = 4;
    private static final int TRACK_INFO_CONTEXT_ITEM_ID = 6;
    private static final int CACHE_DOWNLOAD_CONTEXT_ITEM_ID = 11;
    private static final int OD_DOWNLOAD_CONTEXT_ITEM_ID = 12;
    private static final int CACHE_CANCEL_CONTEXT_ITEM_ID = 13;
    private static final int CACHE_PLAY_CONTEXT_ITEM_ID = 14;
    private static final int OD_PLAY_CONTEXT_ITEM_ID = 15;
    private static final int CACHE_PAUSE_CONTEXT_ITEM_ID = 16;
    private static final int CACHE_STOP_CONTEXT_ITEM_ID = 17;
    private static final int CACHE_CLEAR_PROGRESS_CONTEXT_ITEM_ID = 18;
    private static final int CACHE_DELETE_CONTEXT_ITEM_ID = 19;

    /**
     * Parsed by ColorParser in onCreate and applied to the track title. If parsing fails, the
     * layout's own colour is kept.
     */
    private static final String MUSIC_CONTROL_TEXT_COLOR_DARK = "#bebebe";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. The list-state key is
     * read in onRestoreInstanceState instead.
     */
    private static final String TRACK_INFO_TITLE_BUNDLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_BUNDLE_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_BUNDLE_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_BUNDLE_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_BUNDLE_KEY = "TrackInfoShoutcast";

    private static final String TRACK_INFO_DESCRIPTION_BUNDLE_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_BUNDLE_KEY = "TrackInfoScrollY";
    private static final String LAST_BAD7_HTML_BUNDLE_KEY = "LastBad7Html";
    private static final String STATUS_TEXT_BUNDLE_KEY = "StatusText";
    private static final String START_PROGRESS_BUNDLE_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_BUNDLE_KEY = "NeedRefreshAction";
    private static final String IS_EXPANDABLE_BUNDLE_KEY = "PlaylistIsExpandable";
    private static final String LIST_STATE_BUNDLE_KEY = "listState";

    /**
     * -1 means the theme has not been resolved yet. onCreate resolves it once, and the value is
     * then used for action-bar theming and for the app name in share text.
     */
    int themeId = -1;

    /**
     * One preference file holds both the repeat and the shuffle mode for every reader and writer
     * here. The list position is kept separately, in getPreferences.
     */
    private static final String PREFS_NAME = "com.JalroVik.AudioActivity";
    private static final String PREF_REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PREF_SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
    private static boolean sFirstLaunch = true;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused, so quick mode changes replace the text on screen instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    private View trackInfoView;

    /**
     * Playlist shown in the list. The playlist receiver replaces it, and most handlers read it, so
     * it may be null until a load or build completes.
     */
    Playlist playlist;
    /**
     * Null until the service is bound, and set to null again in onDestroy. Callers check it
     * directly, or through isPlayingThisPlaylist, before they use it.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together gate binding. onStart binds only when both are
     * false, playTrack binds when serviceBound is false, and onStop unbinds when either is set and
     * then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean cacheServiceBound;
    /**
     * Null while the cache service is not connected. The cache menu actions then fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * shareAllowed gates the share context item both when the menu is built and when the item is
     * handled. showShareAction chooses between wiring the action-bar share provider and removing
     * that item.
     */
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    boolean timeShown = false;
    boolean showingTrackInfo;
    /**
     * True only on a fresh create with no saved state. It lets the first bindListAdapter call that
     * has a bound service decide whether to start track 0.
     */
    boolean needsSelectionRestore;
    /**
     * True when the track resources describe an expandable playlist. It enables the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item exists.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh item is kept in the options menu or removed from it.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean retainingConfig;
    /**
     * List scroll state stored by onRestoreInstanceState. onResume applies it once and then drops
     * it.
     */
    private Parcelable listState;
    /**
     * Created when the activity is constructed, so runnables posted to it run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Added to a list position to get a playlist index in list taps and context menus. At 0, a
     * row's position equals its track index.
     */
    private int listOffset;
    /**
     * Connection for the audio service. Both onStart and playTrack bind with it, and onStop
     * unbinds it.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnectionV2(this);

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Track whose details are being fetched. It is set before the progress dialog opens, read in
     * onPrepareDialog and saved across recreation. It is cleared when results arrive, when asset
     * opening fails, or in onDestroy.
     */
    AudioItem gettingTrackItem;
    InfoLoadTask infoLoadTask;
    /**
     * hasNewHtml compares a live-stream URL with this value; an equal URL skips the HTTP fetch and
     * shows empty stream info instead. It is saved and restored with the instance state.
     */
    volatile String lastBad7Html;

    /**
     * Connection for AudioCacheService. It is bound together with the audio service in onStart and
     * unbound with it in onStop.
     */
    private ServiceConnection playerConnection = new CacheServiceConnectionV22(this);
    CacheRefreshTaskOne infoTask;

    /**
     * Started when playback pauses. stopBlinking stops it and makes the current-time label visible
     * again.
     */
    AutoHideTimer timeBlinker = new AutoHideTimer(new BlinkRunnableV22(this));
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is carried across recreation in the bundle.
     */
    String statusText;
    InfoLoadTask expandTask;
    /**
     * refreshPlaybackUi posts this on the seek bar with a 1000 ms delay while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdaterV2(this);
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private static HomeAsUpHelper sViewHelper = new HomeAsUpHelper();
    private Audio160074$AudioServiceReceiver audioServiceReceiver;
    private Audio160074$PlaylistManagerReceiver playlistManagerReceiver;

    public Audio160074()
    {
    }

    /**
     * Attaches the playlist to the list, reusing an existing adapter, then restores the saved
     * scroll position. A null list view returns before any of this, including the autoplay check.
     */
    void bindListAdapter(ListView listView)
    {
        if (listView == null)
        {
            return;
        }
        if (getListAdapter() == null)
        {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160074));
        }
        else
        {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            // These are the values written by saveListPosition. Both default to 0, so the first
            // run opens at the top of the list.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // On a fresh create with a bound service, track 0 starts when the service is idle. It also
        // starts when the service is neither playing nor paused and holds a different playlist.
        if (needsSelectionRestore && playlist != null && audioService != null)
        {
            boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
            if ((audioService.isIdle()) || (!audioService.isPlaying() && !audioService.isPaused() && !isCurrentPlaylist))
                playTrack(0);
            // The flag is cleared only when the check has actually run. If the service or the
            // playlist was still missing, a later bindListAdapter call tries again.
            needsSelectionRestore = false;
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. A true argument counts only when the
     * service holds this playlist, so playback of another playlist still shows play here. Both
     * buttons are looked up lazily and then cached.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean isPlaying = (playing ? isPlayingThisPlaylist() : false);
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Returns false for null and for the URL stored in lastBad7Html; in both cases onPrepareDialog
     * skips the HTTP fetch.
     */
    boolean hasNewHtml(String url)
    {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Returns true only when the cache service is connected and a file exists at the path it gives
     * for the URL. A null or empty URL always returns false.
     */
    boolean isCached(String url)
    {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Fills the strings that the track-info dialog shows. Artist, album and year are always
     * blanked here, so onPrepareDialog hides those three sections for every track.
     */
    void fillTrackInfo(AudioItem item, StreamInfo metadata)
    {
        if (metadata != null && metadata != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Show" with song title "Tune" gives "Show", an empty line, then
            // "Tune", using the platform line separator.
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // The stream block holds five lines: online status, current and unique listeners, peak
            // listeners, maximum listeners and bitrate. A stream status of 0 reads as offline, and
            // any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            // Without metadata, only the item title is shown, and the empty stream string hides
            // the stream section.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending-load state, then posts the display step to the handler. The dialog work
     * therefore runs on the handler's thread, whichever thread calls this.
     */
    void showTrackDetails(AudioItem item, StreamInfo metadata)
    {
        infoLoadTask = null;
        gettingTrackItem = null;
        if (handler != null)
            handler.post(new TrackReadyRunnableV2(this, item, metadata));
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected when possible.
    void syncServicePlaylist(Playlist loadedPlaylist)
    {
        // Nothing happens without both a service and a playlist.
        if (audioService != null && loadedPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.resetCache();
                // When the service already holds the activity's own playlist object, its index is
                // left as it is. Otherwise, the service's current item is looked up in the new
                // playlist.
                if (servicePlaylist != playlist)
                {
                    // A service playlist that does not match the new one is left alone. The method
                    // returns without calling setPlaylist, so that playback keeps its own
                    // playlist.
                    if (!servicePlaylist.matches(loadedPlaylist))
                        return;
                    int loadedTrack = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only if it points at the item the
                    // service is actually playing. Otherwise the item is searched for, first with
                    // indexOf and then by URI. Example: index 3 holding another item triggers the
                    // search, and if neither search finds the item, the index becomes -1.
                    if (loadedTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(loadedTrack), audioService.getCurrentItem()))
                    {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null)
                        {
                            loadedTrack = loadedPlaylist.indexOf(serviceItem);
                            if (loadedTrack == -1)
                                loadedTrack = loadedPlaylist.indexOfUri(serviceItem.getUri());
                        }
                        else
                        {
                            loadedTrack = -1;
                        }
                    }
                    // A result of -1, or any other index that fails isValidIndex, leaves the
                    // loaded playlist's current index unchanged.
                    if (loadedPlaylist.isValidIndex(loadedTrack))
                        loadedPlaylist.setCurrentIndex(loadedTrack);
                }
                // Copies the service's player state onto the incoming playlist before the service
                // takes it.
                loadedPlaylist.setPlayerState(audioService.getState());
            }
            // Reached when the service held no playlist or a matching one. The playlist is handed
            // over, then refresh is called.
            audioService.setPlaylist(loadedPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Does nothing until setCurrentTime has looked up currentTimeView. After stopping, the label
     * is forced visible so it is not left hidden.
     */
    void stopBlinking()
    {
        if (timeBlinker != null && currentTimeView != null)
        {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking()
    {
        if (timeBlinker != null)
            timeBlinker.start();
    }

    /**
     * The seek bar is looked up again if onStop cleared it, and the label always reads 0:00
     * afterwards.
     */
    void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Both icons follow the stored preferences, not the playlist's fields.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    void playFirstTrack()
    {
        playTrack(0);
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, then updates the
     * icon, stores the mode name and shows the optional toast. Shuffling happens only when SHUFFLE
     * is chosen; choosing SEQUENTIAL sets the order without reordering anything.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE)
            {
                // Example: if the service holds a playlist that matches the activity's, only the
                // activity's copy is shuffled. With no activity playlist, the service's playlist
                // is shuffled.
                boolean doShuffle = playlist != null ? servicePlaylist.matches(playlist) != true : true;
                if (doShuffle)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PREF_SHUFFLE_MODE_KEY, shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call made straight afterwards
                // reads the new name.
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * SEQUENTIAL and any other value besides SHUFFLE show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode)
    {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (mode)
            {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The repeat mode goes to the service itself, whereas shuffle goes to the service's playlist.
     * It is also applied to the activity's playlist. The icon, preference and toast follow the
     * same steps as in setShuffleMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PREF_REPEAT_MODE_KEY, mode.name());
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Null or empty messages are dropped. Otherwise the single Toast gets the new text and is
     * shown again.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Asks the playlist manager service to load the stored file. maxAge is sent as the
     * MAX_AGE_MILLISECS extra. The playlist receiver acts on the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent loadIntent = new Intent("com.JalroVik.Audio160074.PlaylistManager.action.LOAD", null, this, Audio160074_PlaylistManager.class);
        loadIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        loadIntent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Selects the index, then passes the playlist to the service with autoplay off and starts a
     * play intent carrying TRACK_INDEX. The item comes from the list adapter, so an adapter must
     * already be set. Without a service, only the playlist's index changes.
     */
    private void playTrack(int trackIndex1)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex1);
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex1);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", trackIndex1);
            startService(playIntent);
            // Dropping the cached title view makes refreshPlaybackUi, and the next setTrackTitle,
            // look the view up again and take the service's now-playing text.
            trackTitleView = null;
            // Before binding completes, the same play intent is reused for bindService. Once the
            // service is bound, the seek bar and buttons are refreshed immediately.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * The time labels are found lazily and cached. If the layout has no such view, the call does
     * nothing.
     */
    final void setCurrentTime(String time)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Builds an empty playlist with the current modes, publishes it as the manager's current
     * playlist, and starts EXPAND with the four track resource arrays and a save-after request.
     * The spinner stays up until the playlist receiver sees PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.JalroVik.Audio160074.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio160074_PlaylistManager.class);
        Playlist loadedPlaylist = new PlaylistExpander(this)
                .setPath("Audio160074/playlist_630410_620729_160074")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (loadedPlaylist != null)
        {
            Audio160074_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160074_track_files);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160074_track_titles);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio160074_track_descriptions);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160074_track_types);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            expandIntent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgressIndicator();
        }
        else
        {
            // If the builder returns null, the list is bound to whatever playlist is already held,
            // which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches the bundle
     * and the receivers' checks.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The stored preference comes first and defaults to OFF when unset; valueOf throws for a
     * stored name that RepeatMode lacks. The playlist and service fallbacks run only if
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            String repeatModeName = prefs.getString(PREF_REPEAT_MODE_KEY, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode: the stored name defaults to SEQUENTIAL, and the fallbacks run
     * only when there is no preferences object.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            String shuffleModeName = prefs.getString(PREF_SHUFFLE_MODE_KEY, PlayOrder.SEQUENTIAL.name());
            shuffleMode = PlayOrder.valueOf(shuffleModeName);
        }
        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.getPlayOrder();
            else if (audioService != null)
                shuffleMode = audioService.getPlayOrder();
            else
                shuffleMode = PlayOrder.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its top pixel offset, which bindListAdapter passes to
     * setSelectionFromTop. Example: row 5 scrolled 20 px off the top gives listIndex 5 and listTop
     * -20. An empty list stores listTop 0.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    // The player state and current index are stored only while a playlist exists.
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * The gate used by both receivers and the prev and next buttons. It stays false until the
     * service is bound and the activity has a playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Builds the text/plain share text in priority order. First, a service with a track gives
     * listening_to around the now-playing text, plus the item's URI if it is shareable. Next comes
     * a description of the playlist's current item. Last comes listening_to with the app name.
     */
    private Intent createShareIntent()
    {
        String currentTrackTitle = "";
        if (audioService != null && audioService.hasTrack())
        {
            String nowPlayingText = audioService.getNowPlayingText();
            // Now-playing text equal to the no-track string is skipped, so only the URI may
            // remain. If the URI is not shareable either, the app-name fallback is used.
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                currentTrackTitle = getString(R.string.listening_to, nowPlayingText);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable())
            {
                if (currentTrackTitle.length() > 0)
                    currentTrackTitle += " ";
                currentTrackTitle += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            currentTrackTitle = describeTrack(playlist.getCurrentItem());
        }
        if (currentTrackTitle.length() == 0)
            currentTrackTitle = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackTitle);
        return shareIntent;
    }

    /**
     * Produces listening_to text for one item. Without a title, the URI is used on its own. With a
     * title, any artist, album and year are added in parentheses, separated by commas, followed by
     * the URI if shareable. Example: title Song, artist A, no album or year, unshareable gives
     * Song (A).
     */
    private String describeTrack(AudioItem itemToDescribe)
    {
        String trackTitle = "";
        if (itemToDescribe != null)
        {
            trackTitle = itemToDescribe.getTitle();
            if (trackTitle == null || trackTitle.length() <= 0)
            {
                trackTitle = itemToDescribe.getUri();
                if (trackTitle == null || trackTitle.length() <= 0)
                    trackTitle = "";
                else
                    trackTitle = itemToDescribe.getUri();
            }
            else
            {
                String artist, album, year;
                boolean hasArtist, hasAlbum, hasYear;
                artist = itemToDescribe.getArtist();
                album = itemToDescribe.getAlbum();
                year = itemToDescribe.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear)
                {
                    trackTitle += " (";
                    if (hasArtist)
                    {
                        trackTitle += artist;
                        if (hasAlbum)
                            trackTitle += ", " + album;
                        if (hasYear)
                            trackTitle += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        trackTitle += album;
                        if (hasYear)
                            trackTitle += ", " + year;
                    }
                    else if (hasYear)
                        trackTitle += year;
                    trackTitle += ")";
                }
                if (itemToDescribe.isUriShareable())
                {
                    if (trackTitle.length() > 0)
                        trackTitle += " ";
                    trackTitle += itemToDescribe.getUri();
                }
            }
        }
        // A null item still goes through listening_to, with an empty track string.
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is kept in
     * progressPending and replayed when the menu is built.
     */
    private void showProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed is never
     * shown.
     */
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Brings the seek bar, labels and buttons in line with the service. The seek bar is enabled
     * only while the service holds this playlist; otherwise it is disabled and nothing else
     * changes.
     */
    final void refreshPlaybackUi()
    {
        // The seek bar is always looked up again, because onStop sets it to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The max is the duration; a position or duration of -1 is shown as 0:00.
                    // Example: position 65000 with duration 180000 sets progress to 65000, and
                    // TimeFormatter formats both labels.
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when trackTitleView has not been
                    // looked up, which is the case after playTrack or onStop cleared it.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");
                    // The updater is posted only while playing, so a paused track keeps a still
                    // seek bar.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                    seekBar.setProgress(0);
                // A new seek listener is attached on every refresh that reaches this branch.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerV2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * The manager reads the playlist from its static holder, so the playlist is published before
     * the SAVE intent starts.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.JalroVik.Audio160074.PlaylistManager.action.SAVE", null, this, Audio160074_PlaylistManager.class);
        saveIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Audio160074_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Maps control clicks to service intents. Play pushes the activity's playlist to the service
     * first, then plays its current index, or 0 without a playlist. Pause and stop send their
     * actions whenever a service is bound.
     */
    public void onClick(View view)
    {
        int viewId;

        if (view != null)
        {
            viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // Prev and next go through the service only when it holds this playlist. Otherwise
                // they move the local selection and redraw the list, or show a toast when there is
                // no playlist.
                if (isPlayingThisPlaylist())
                {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // The toggle turns SEQUENTIAL into SHUFFLE and any other order into SEQUENTIAL,
                // each with its own toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The group ID picks the action, and the item ID is the list position set in
     * onCreateContextMenu. Item ID -1 and unknown groups go to the superclass. Share is
     * checked again against its allowed flag.
     */
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1)
        {
            handled = true;
            // Example: with listOffset 0, the third row, item id 2, addresses playlist index 2.
            int trackIndex = listOffset + index;
            switch (item.getGroupId())
            {
            case SHARE_CONTEXT_ITEM_ID:
                // Share is built from describeTrack for the chosen row, not from the service's
                // current track as in createShareIntent.
                if (shareAllowed)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem itemToShare = playlist.getItem(trackIndex);
                        if (itemToShare != null)
                        {
                            String currentTrackTitle = describeTrack(itemToShare);

                            if (currentTrackTitle.length() == 0)
                                currentTrackTitle = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackTitle);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            case TRACK_INFO_CONTEXT_ITEM_ID:
                AudioItem track;
                if (playlist != null)
                {
                    track = playlist.getItem(trackIndex);
                    if (track != null)
                    {
                        track.getType().isLiveStream();

                        // onPrepareDialog for the progress dialog starts the fetch for this item.
                        gettingTrackItem = track;
                        showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                    }
                }
                break;

            case CACHE_DOWNLOAD_CONTEXT_ITEM_ID:
                if (playlist != null)
                {
                    track = playlist.getItem(trackIndex);
                    // Only cacheable items that are not live streams are downloaded. The connected
                    // service is called directly; otherwise an intent starts AudioCacheService
                    // with AUTOPLAY true.
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.downloadItem(track.getUri(), false, true);
                        else
                        {
                            Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case OD_DOWNLOAD_CONTEXT_ITEM_ID:
                if (playlist != null)
                {
                    track = playlist.getItem(trackIndex);
                    // Same as the cache download, but with the autoplay flag false in both the
                    // direct call and the intent.
                    if (track != null && track.isCacheable() && !track.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.downloadItem(track.getUri(), false, false);
                        else
                        {
                            Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case CACHE_CANCEL_CONTEXT_ITEM_ID:
                if (playlist != null)
                {
                    // A cancel needs a connected cache service; otherwise nothing happens.
                    if (audioCacheService != null)
                    {
                        track = playlist.getItem(trackIndex);
                        if (track != null)
                            audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;

            case CACHE_PLAY_CONTEXT_ITEM_ID:
                // Both play groups start the row through playTrack.
                playTrack(trackIndex);
                break;

            case OD_PLAY_CONTEXT_ITEM_ID:
                playTrack(trackIndex);
                break;

            case CACHE_PAUSE_CONTEXT_ITEM_ID:
                // Pause and stop act only on the current track of the playlist the service holds.
                // Any other row is ignored without feedback.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case CACHE_STOP_CONTEXT_ITEM_ID:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case CACHE_CLEAR_PROGRESS_CONTEXT_ITEM_ID:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    // For the playing row, the service also seeks to 0. Any row's cached progress
                    // is reset when the cache service is connected, and the list redraws only if
                    // something changed.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                        changed = true;
                    }
                    else
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            changed = true;
                        }
                    }
                    if (changed)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case CACHE_DELETE_CONTEXT_ITEM_ID:
                if (playlist != null)
                {
                    track = playlist.getItem(trackIndex);
                    if (track != null)
                    {
                        String url = track.getUri();
                        // Deleting uses the connected service, or otherwise an intent to
                        // AudioCacheService carrying the item's URI.
                        if (audioCacheService != null)
                            audioCacheService.deleteItem(url);
                        else
                        {
                            Intent intent = new Intent("com.JalroVik.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen. It inflates the music controls, wires the click handlers, themes the
     * action bar, restores the track-info and status fields from a saved bundle, and then obtains
     * the playlist.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        boolean gotTrackInfo = false;

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root id.
            stub.setInflatedId(View.NO_ID);
            View root = stub.inflate();
            if (root == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)root.findViewById(R.id.track_title);
                if (textView != null)
                {
                    // A parse failure keeps the layout's colour for the title.
                    try
                    {
                        int textColor = ColorParser.parseColor(MUSIC_CONTROL_TEXT_COLOR_DARK);
                        textView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        // Each listener is set only if the view exists, so layouts without some controls still
        // work.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
            view.setOnClickListener(this);

        // The theme is resolved once per instance; -1 means not yet resolved.
        if (themeId == -1)
            themeId = UiHelper.getThemeId(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, sViewHelper.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();

        // Long-pressing a row opens the menu that onCreateContextMenu builds.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML_BUNDLE_KEY);
            String tempString = "got mLastBad7Html: " + lastBad7Html;
            gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track-info fetch was in progress; gotTrackInfo then
            // lowers maxAge to 0 below.
            if (gettingTrackItem != null)
                gotTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_BUNDLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_BUNDLE_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_BUNDLE_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_BUNDLE_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_BUNDLE_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_BUNDLE_KEY);
            // Re-applies the title right away instead of waiting for a service broadcast.
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_BUNDLE_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_BUNDLE_KEY);
            playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_BUNDLE_KEY);
        }

        // Only a fresh start may autoplay in bindListAdapter.
        needsSelectionRestore = savedInstanceState == null;
        // If the manager is already loading or expanding, no new request is made. Only the flags
        // are set, and the spinner is shown for an expansion.
        if (!Audio160074_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio160074_track_types, R.array.Audio160074_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is one day; 0 is sent instead when track info was showing or being
                // fetched.
                long maxAge = 86400000;
                if (showingTrackInfo || gotTrackInfo)
                    maxAge = 0;
                loadPlaylist(maxAge);
            }
            else
            {
                // A playlist that is not expandable is built directly from the four resource
                // arrays and bound at once, with no manager round trip.
                playlist = new PlaylistExpander(this)
                        .setPath("Audio160074/playlist_630410_620729_160074")
                        .setResources(this, R.array.Audio160074_track_files, R.array.Audio160074_track_titles, R.array.Audio160074_track_descriptions, R.array.Audio160074_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio160074_track_types, R.array.Audio160074_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio160074_PlaylistManager.isExpanding(this))
                showProgressIndicator();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Item IDs hold the list position, which onContextItemSelected turns back into a track index.
     * Track info is offered only for an existing track.
     * Nothing is added for an invalid index.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast requires the menu to come from an AdapterView, here the list registered in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex))
        {

            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // The item id is the raw list position; onContextItemSelected adds listOffset
                // back.
                menu.add(TRACK_INFO_CONTEXT_ITEM_ID, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (shareAllowed)
                menu.add(SHARE_CONTEXT_ITEM_ID, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Each dialog is created once per id by the managed-dialog mechanism and filled in
     * onPrepareDialog every time it is shown. trackInfoView keeps the info layout for that step.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case TRACK_INFO_DIALOG_ID:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new ClickDismissOne(this))
            .setOnCancelListener(new CancelDismissOne(this));
            dialog = builder.create();
            break;

        case TRACK_INFO_PROGRESS_DIALOG_ID:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadOne(this));
            dialog = progressDialog;
            break;

        case ABOUT_DIALOG_ID:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider's intent is computed once, here, so its text reflects the track at the
     * time the menu was created.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean rval = false;
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
                ShareActionProvider sap = (ShareActionProvider)share.getActionProvider();
                if (sap != null)
                {
                    String share_history_file = "share_history.xml";
                    sap.setShareHistoryFileName(share_history_file);
                    Intent shareIntent = createShareIntent();
                    sap.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept for the spinner, and a spinner requested earlier is shown now
        // that the item exists.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgressIndicator();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        rval = super.onCreateOptionsMenu(menu);
        return rval;
    }

    /**
     * Cancels any outstanding info load, then drops the references to the service and to the
     * frosting image's drawables.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service;
        service = audioService;
        if (infoLoadTask != null)
        {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        gettingTrackItem = null;

        audioService = null;
        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }

    }

    /**
     * Negative indices are ignored; any other tapped row is played.
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackIndex1 = listOffset + position;
        if (trackIndex1 >= 0)
            playTrack(trackIndex1);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Returns true when this method, UiHelper or the superclass handles the item. Repeat choices
     * need a playlist. Shuffle choices apply even without one, but leave handled false, so the
     * item is still passed on.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;

        case R.id.refresh:
            // The list position is saved before expanding again, so bindListAdapter can restore it
            // when the new playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
        {
            startActivity(createShareIntent());
            handled = true;
            break;
        }

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
            return true;

        return false;
    }

    /**
     * Saves the list position, player state and current index at every pause.
     */
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills whichever dialog is about to appear. For the info dialog, each section's heading,
     * divider and text are shown only when its string is non-empty, and an empty title shows a
     * placeholder. For the progress dialog, the fetch for gettingTrackItem starts here.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View view;
        if (id == TRACK_INFO_DIALOG_ID)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
            	textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            	if (textView != null)
            	{
            		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            			textView.setText(trackInfoTitle);
            		else
            			textView.setText(getString(R.string.track_has_no_title));
            	}
            	view = trackInfoView.findViewById(R.id.artist_heading);
            	View view2 = trackInfoView.findViewById(R.id.artist_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            	if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            	{
            		if (view != null)
            			view.setVisibility(View.VISIBLE);
            		if (view2 != null)
            			view2.setVisibility(View.VISIBLE);
            		if (textView != null)
            		{
            			textView.setText(trackInfoArtist);
            			textView.setVisibility(View.VISIBLE);
            		}
            	}
            	else
            	{
            		if (view != null)
            			view.setVisibility(View.GONE);
            		if (view2 != null)
            			view2.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.album_heading);
            	view2 = trackInfoView.findViewById(R.id.album_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            	{
            		if (view != null)
            			view.setVisibility(View.VISIBLE);
            		if (view2 != null)
            			view2.setVisibility(View.VISIBLE);
            		if (textView != null)
            		{
            			textView.setText(trackInfoAlbum);
            			textView.setVisibility(View.VISIBLE);
            		}
            	}
            	else
            	{
            		if (view != null)
            			view.setVisibility(View.GONE);
            		if (view2 != null)
            			view2.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.year_heading);
            	view2 = trackInfoView.findViewById(R.id.year_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            	if (trackInfoYear != null && trackInfoYear.length() > 0)
            	{
            		if (view != null)
            			view.setVisibility(View.VISIBLE);
            		if (view2 != null)
            			view2.setVisibility(View.VISIBLE);
            		if (textView != null)
            		{
            			textView.setText(trackInfoYear);
            			textView.setVisibility(View.VISIBLE);
            		}
            	}
            	else
            	{
            		if (view != null)
            			view.setVisibility(View.GONE);
            		if (view2 != null)
            			view2.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.shoutcast_heading);
            	View view2b = trackInfoView.findViewById(R.id.shoutcast_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            	{
            		if (view != null)
            			view.setVisibility(View.VISIBLE);
            		if (view2b != null)
            			view2b.setVisibility(View.VISIBLE);
            		if (textView != null)
            		{
            			textView.setText(trackInfoShoutcast);
            			textView.setVisibility(View.VISIBLE);
            		}
            	}
            	else
            	{
            		if (view != null)
            			view.setVisibility(View.GONE);
            		if (view2b != null)
            			view2b.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
            	}
            	view = trackInfoView.findViewById(R.id.description_heading);
            	view2 = trackInfoView.findViewById(R.id.description_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            	if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            	{
            		if (view != null)
            			view.setVisibility(View.VISIBLE);
            		if (view2 != null)
            			view2.setVisibility(View.VISIBLE);
            		if (textView != null)
            		{
            			textView.setText(trackInfoDescription);
            			textView.setVisibility(View.VISIBLE);

            			final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            			if (scrollView != null)
            				scrollView.post(new ScrollRunnableOne(this, scrollView));
            		}
            	}
            	else
            	{
            		if (view != null)
            			view.setVisibility(View.GONE);
            		if (view2 != null)
            			view2.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
            	}
            }
        }
        else if (id == TRACK_INFO_PROGRESS_DIALOG_ID)
        {
            AudioItem item = gettingTrackItem;
            if (item != null)
            {
                String url = item.getUri();
                // Live streams use an HTTP task unless the URL equals lastBad7Html. Assets use a
                // metadata task on the opened file, and anything else uses a stream task.
                if (item.getType().isLiveStream())
                {
                    if (hasNewHtml(url))
                    {
                        gettingTrackItem = item;
                        StreamListenerV2 listener = new StreamListenerV2(this, item);
                        HttpInfoTask task = new HttpInfoTask(listener);
                        infoLoadTask = task;
                        task.execute(new String[] {url});
                    }
                    else
                    {
                        StreamInfo metadata = StreamInfo.empty();
                        showTrackDetails(item, metadata);
                    }
                }
                else
                {
                    gettingTrackItem = item;
                    TrackInfoListenerV22 listener = new TrackInfoListenerV22(this, item);
                    if (item.isAsset())
                    {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoLoadTask = task;
                        try
                        {
                            String ondemand_url = url;
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // Example: folder Music and URL a.mp3 open Music/a.mp3 from assets. A
                            // null or empty folder opens the URL on its own.
                            if (folderName != null && !"".equals(folderName))
                                ondemand_url = folderName+"/"+url;
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(ondemand_url)});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            infoLoadTask = null;
                            gettingTrackItem = null;
                            if (handler != null)
                                handler.post(new ResetTrackRunnableV2(this, item));
                        }
                    }
                    else
                    {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoLoadTask = task;
                        task.execute(new String[] {url});
                    }
                }
            }
            else
            {
                // Without a pending item, an error runnable is posted instead of starting a fetch.
                if (handler != null)
                    handler.post(new TrackInfoErrorOne(this));
            }
        }

    }

    /**
     * Ticks the submenu entries that match the stored modes each time the menu is shown. Any
     * repeat value other than the three known modes ticks the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        SubMenu submenu;
        if (menuItem != null)
        {
            submenu = menuItem.getSubMenu();
            if (submenu != null)
            {
                PlayOrder shufflePref = getShuffleMode();
                MenuItem checkedItem = submenu.findItem(shufflePref == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
            submenu = menuItem.getSubMenu();
            if (submenu != null)
            {
                int menuItemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                case OFF:
                    menuItemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    menuItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuItemId = R.id.repeat_mode_all;
                    break;

                default:
                    menuItemId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = submenu.findItem(menuItemId);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's status again. EXPANDED triggers a new
     * expansion, SAVED triggers a reload with a one-day maximum age, and other statuses do
     * nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio160074_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Only keeps the list state here; onResume applies it.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable value = savedInstanceState.getParcelable(LIST_STATE_BUNDLE_KEY);
        listState = value;
    }

    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, plus the list state. The dialog's scroll offset is
     * written only while track info is showing and its scroll view exists.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE_BUNDLE_KEY, listState);
        if (gettingTrackItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
        savedInstanceState.putString(LAST_BAD7_HTML_BUNDLE_KEY, lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
            if (trackInfoView != null)
            {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null)
                {
                    trackInfoScrollY = v.getScrollY();
                    savedInstanceState.putInt(TRACK_INFO_SCROLLY_BUNDLE_KEY, trackInfoScrollY);
                }
            }
        savedInstanceState.putString(TRACK_INFO_TITLE_BUNDLE_KEY, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_BUNDLE_KEY, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_BUNDLE_KEY, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_BUNDLE_KEY, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_BUNDLE_KEY, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_BUNDLE_KEY, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_BUNDLE_KEY, progressPending);
        savedInstanceState.putBoolean(NEED_REFRESH_BUNDLE_KEY, needRefreshAction);
        savedInstanceState.putBoolean(IS_EXPANDABLE_BUNDLE_KEY, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT_BUNDLE_KEY, statusText);
    }

    /**
     * Binds the audio and cache services once, guarded by the two flags, and registers each
     * receiver if it is not yet registered. It then refreshes the seek bar in case the service is
     * already bound.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        Intent audioIntent;
        if (!serviceBound && !serviceBinding)
        {
            // serviceBinding is set before binding, so another onStart does not bind again while
            // the connection is pending.
            serviceBinding = true;
            audioIntent = new Intent("com.JalroVik.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, serviceConnection, 1);
            bindService(new Intent(this, AudioCacheService.class), playerConnection, 1);
        }

        if (audioServiceReceiver == null)
        {
            // These five actions are exactly those the audio receiver's onReceive branches on.
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.JalroVik.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio160074$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
        }


        if (playlistManagerReceiver == null)
        {
            // These five actions are exactly those the playlist receiver branches on.
            IntentFilter intentFilter = new IntentFilter("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio160074$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels infoTask, unbinds both services, unregisters both receivers, and drops the cached
     * title view and seek bar so they are looked up again. No broadcast reaches this activity
     * between onStop and the next onStart.
     */
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable)
        {
            if (!Audio160074_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        if (serviceBound || serviceBinding)
        {
            unbindService(serviceConnection);
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
