/*
 * Hosts the playlist screen for one audio folder: a list of tracks above play-back controls driven
 * by a bound AudioService, plus an AudioCacheService for downloads and offline copies. onCreate
 * builds the controls and gets the playlist. Expandable playlists go through the playlist manager
 * service and arrive later through the playlist receiver; others are built directly from resource
 * arrays. onStart binds both services and registers the two receivers, and onStop saves, unbinds
 * and unregisters them, so broadcast-driven updates happen only between those calls. Shuffle and
 * repeat choices live in shared preferences and are copied into both this activity's playlist and
 * the service's. The track info fields and dialog flags are saved with the instance state, so an
 * open dialog survives rotation.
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
 * Displays the playlist of this audio folder together with the 
 * play-back controls of the audio player.
 */
public class Audio160064 extends SherlockListActivity 
        implements View.OnClickListener {

    private static boolean sEnabled = true;
    
    /**
     * Shared helper that onCreate asks whether the action bar should show home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    
    // saved instance state keys
    static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Bundle keys for the instance state. Each value written in onSaveInstanceState is read back
     * in onCreate, except the list state, which onRestoreInstanceState reads.
     */
    static final String KEY_BAD7_HTML = "LastBad7Html";
    static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String KEY_LIST_STATE = "listState";
    static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String KEY_PROGRESS_PENDING = "StartProgressWhenActionReady";
    static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    static final String KEY_STATUS_TEXT = "StatusText";

    // pre-defined dialog IDs
    static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog(). onCreateDialog builds each dialog, and onPrepareDialog fills in
     * the two track info ones.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /** 24 hours in milliseconds. */
    static final long ONE_DAY = 86400000L;

    /**
     * Theme resource id. It stays -1 until onCreate asks UiHelper for it, and is then used for the
     * action bar and the app name in share texts.
     */
    int themeId = -1; 

    /**
     * Read again from preferences in each onStart().
     */
    private PlayerType playerType = PlayerType.STREAM;
    // single 'Toast' reused by showToast()
    private Toast toast = null;
    
    /** The playlist of the current audio folder. */
    Playlist playlist;

    InfoLoadTask listRefreshTask;

    /**
     * Cancelled and cleared in onStop(), if one is set.
     */
    Audio160064CacheTask trackInfoTask;
    
    /** Receives play-back state broadcasts and updates the user interface. */
    private Audio160064$AudioServiceReceiver audioServiceReceiver; 
    /** Receives messages from the Playlist Manager service. */
    private Audio160064$PlaylistManagerReceiver playlistReceiver;
    
    /** Interface to a {@link AudioService}. */
    AudioService audioService;
    /** Used to flag when a service connection has been set up. */
    boolean serviceBound = false;
    /** Flag set when we've asked to start the service by binding it. */
    private boolean serviceBindRequested = false;
    
    /** Connection to the {@link AudioCacheService}, or null if not connected. */
    AudioCacheService cacheService;
    
    boolean ringtoneReady;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /** Current time view. */
    TextView currentTimeView;
    
    /** Play-back position seek bar. */
    SeekBar seekBar;

    /** Track title view. */
    private TextView trackTitleView;
    
    /** Total time view. */
    private TextView totalTimeView;

    private ImageView frostingView;

    /**
     * Created during construction on the main thread, so posted runnables run on the main thread.
     * It carries track info results and error toasts to the user interface.
     */
    private final Handler uiHandler = new Handler();

    /**
     * The connections are kept in fields because unbindService() in onStop() must get the same
     * objects that bindService() got.
     */
    private ServiceConnection playerConnection = new Audio160064PlayerConnection(this);

    private ServiceConnection cacheConnection = new Audio160064CacheConnection(this);

    /**
     * Blinks the current time while paused. blinkCurrentTime() starts it and showCurrentTime()
     * stops it.
     */
    AutoHideTimer timeBlinker =
            new AutoHideTimer(new Audio160064BlinkRunnable(this)); 

    /**
     * Posted by refreshSeekBar() to run one second later while the service is playing.
     */
    Runnable progressUpdater = new Audio160064ProgressRunnable(this);

    /** Track information dialog view. */
    private View trackInfoView;
    
    /** The title shown in the track info dialog. */
    String trackInfoTitle;
    /** The album shown in the track info dialog. */
    String trackInfoAlbum;
    /** The artist shown in the track info dialog. */
    String trackInfoArtist;
    /** The year shown in the track info dialog. */
    String trackInfoYear;
    /** The Shoutcast status shown in the track info dialog. */
    String trackInfoShoutcast;
    /** The description shown in the track info dialog. */
    String trackInfoDescription;
    
    /** 
     * The AudioItem whose track info is currently being fetched, 
     * or null if no request is pending.
     */
    AudioItem pendingItem;
    /** The task fetching the track info. */
    InfoLoadTask infoTask;
    
    /**
     * A live stream whose URI equals this value is shown with empty stream info instead of being
     * fetched again; see isNewHtml(). It is saved under KEY_BAD7_HTML.
     */
    volatile String lastBadHtml;
    
    /** Determines whether to show the playlist "Refresh" menu item. */
    private boolean playlistExpandable; 
    
    /**
     * True from onRetainNonConfigurationInstance() until the next onPause().
     */
    private boolean retainingConfig;

    /**
     * Set when {@link #showProgressSpinner()} is called before the 
     * refresh menu item exists, so it can be retried.
     */
    private boolean progressPending;
    
    /** Whether the options menu should keep the refresh item. */
    private boolean needRefreshAction;

    /**
     * The refresh item of the current options menu. It is null before the menu is built, or when
     * the menu has no refresh action; showProgressSpinner() defers its work in that case.
     */
    private MenuItem refreshMenuItem;
    
    /** Saved list view state, restored in onResume(). */
    private Parcelable listState;
    
    /** Offset added to list positions to get playlist positions. */
    private int listOffset;
     
    /**
     * Saved across rotation. onPrepareDialog fills the track info dialog only while this is set,
     * and onCreate uses it to choose the cache age for loading.
     */
    boolean showingTrackInfo;
    
    /**
     * Scroll offset of the track info dialog. It is saved only while the dialog is shown and is
     * read back with a default of 0.
     */
    int trackInfoScrollY;
    
    /** The text shown in the track title view. */
    String statusText;
    
    /** Controls whether the context menu "share" item is shown. */
    private boolean shareEnabled = true;
    
    /** Controls whether the options menu "share" item is shown. */
    private boolean shareMenuEnabled = true;

    boolean timeShown = false;

    /** Whether the list still has to be synchronised with the service. */
    boolean needsListRefresh;

    /**
     * Builds the controls, restores saved state and starts getting the playlist. The playlist is
     * available at once only when it is not expandable. Otherwise it is null until the playlist
     * receiver gets the manager's broadcast.
     */
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        // The controls bar is a ViewStub inflated here. With NO_ID as the inflated id, the
        // inflated root keeps the id from its own layout. When the stub is gone, the buttons are
        // still looked up by id below.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View bar = stub.inflate();
            if (bar == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)
                        bar.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A colour string that cannot be parsed leaves the title in the layout's
                    // colour.
                    try {
                        titleView.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException xc) {
                        // keep the default color
                    }
                }
            }
        }

        // This is the same lazy lookup that updatePlayPause() uses, so whichever runs first finds
        // the button.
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

        // set listeners for the static buttons
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        // The boxes around the shuffle and repeat icons are the click targets, and onClick()
        // checks for their ids.
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // -1 marks that no theme has been chosen yet, so the id is looked up once.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(
                    actionBar,
                    false,
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));

            UiHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu().
        registerForContextMenu(listView);
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);  
        }

        boolean restoringTrackInfo;
        // Restores the state written by onSaveInstanceState after rotation or process death.
        if (icicle != null) {
            showingTrackInfo  = icicle.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBadHtml       = icicle.getString(KEY_BAD7_HTML);
            String msg = "got mLastBad7Html: " + lastBadHtml;

            pendingItem      = (AudioItem) icicle.getParcelable(KEY_GETTING_TRACK_INFO);
            // A track info fetch that was still pending at save time counts like an open dialog
            // when the cache age is chosen below.
            restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;

            trackInfoTitle       = icicle.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum       = icicle.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist      = icicle.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear        = icicle.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast   = icicle.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(KEY_TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = icicle.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            
            statusText = icicle.getString(KEY_STATUS_TEXT);
            // setTrackTitle() stores the text in statusText again and shows it in the title view.
            if (statusText != null)
                setTrackTitle(statusText);
            
            progressPending = icicle.getBoolean(KEY_PROGRESS_PENDING);
            needRefreshAction = icicle.getBoolean(
                    KEY_NEED_REFRESH_ACTION
                    );
            playlistExpandable = icicle.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }
        // Only a fresh start may auto-play. updateList() plays track 0 once, as soon as both the
        // playlist and the service are present.
        needsListRefresh = icicle == null;
        
        // While the manager is still loading or expanding, no new request is sent. The result
        // arrives later through the playlist receiver.
        if (!Audio160064_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = 
                Playlist.isExpandable(
                    this, 
                    R.array.Audio160064_track_types, 
                    R.array.Audio160064_track_files
                    );
            
            if (playlistExpandable) {
                needRefreshAction = true;

                // Queue an intent to load the playlist; when track info 
                // is being shown, any cached playlist is accepted.
                long maxAge = !showingTrackInfo && !restoringTrackInfo
                        ? ONE_DAY : 0L;
                // The age limit goes to the manager as MAX_AGE_MILLISECS. ONE_DAY is used for a
                // normal start, and 0 while track info is shown.
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays. It
                // gets the stored play order and repeat mode and is owned by this class's name.
                playlist =
                    new PlaylistExpander(this).setPath("Audio160064/playlist_630410_620729_160064")
                        .setResources(this, R.array.Audio160064_track_files, R.array.Audio160064_track_titles, R.array.Audio160064_track_descriptions, R.array.Audio160064_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                updateList(listView);
            }
        } else {
            // On a fresh start the expandability flags are computed here. After rotation the saved
            // values are kept.
            if (icicle == null) {
                needRefreshAction = playlistExpandable = 
                    Playlist.isExpandable(
                            this, 
                    R.array.Audio160064_track_types, 
                    R.array.Audio160064_track_files
                    );
            }

            // When the options menu does not exist yet, showProgressSpinner() only sets
            // progressPending, and onCreateOptionsMenu() shows the spinner later.
            if (Audio160064_PlaylistManager.isExpanding(this))
                showProgressSpinner();
        }
        final int streamType = android.media.AudioManager.STREAM_MUSIC;
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(streamType);
        LifecycleHelper.onCreate(
                this, (LinearLayout) findViewById(R.id.contentLayout)
                );

        ActivityHelper.init(this);
        
        final Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }
    
    private int rotation = -1;

    /**
     * Builds the "listening to" text for the given item, adding its 
     * artist, album and year where present.
     */
    private String buildListeningText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The details go in brackets after the title, comma-separated, and missing parts
                // are skipped. Example: title "Song", artist "A", no album, year "1999" gives
                // "Song (A, 1999)". With a title only, no brackets are added.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // A shareable URI is appended after the title and details, separated by a space.
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title, the URI alone stands in, or an empty string when there is none.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // The result always goes through the listening_to string resource, including for a null
        // item.
        return getString(R.string.listening_to, text);
    }

    /**
     * Builds the list. If the playlist is not loaded, this does nothing.
     * @param listView the list view of this activity
     */
    void updateList(ListView listView) {
        // Does nothing without a list view. The first call creates the PlaylistAdapter, and later
        // calls swap in the current playlist, which may be null.
        if (listView != null) { 
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                    this, 
                    playlist,
                    R.layout.audio_list_row_audio160064
                    ));
             } else {
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)
                            getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that savePosition() wrote, using the first visible row
            // and its top offset. The defaults of 0 put the list at its top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-plays track 0 after a fresh start when the service is idle, or paused on
            // another playlist. Clearing needsListRefresh stops later list updates from restarting
            // play-back, but it is cleared only once all three are present.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean playlistPlaying = playlist
                            .matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isPaused() 
                        && !playlistPlaying)) {
                    playTrack(0);
                }

                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills in the track info fields from the given item and, 
     * if available, its stream information.
     * @param item Not null.
     * @param streamInfo The stream information; if null or empty, 
     *      only the playlist entry's data is used.
     */
    void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // The check uses ==, so only the very object that StreamInfo.empty() returns counts as
        // empty. Without stream info the title is the item's own title and the Shoutcast section
        // stays empty.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            trackInfoTitle       = item.getTitle();
            trackInfoShoutcast   = "";
        } else {
            String eol = System.getProperty("line.separator");

            // A song title is placed under the item title, separated by a blank line. Example:
            // "Station", two line separators, then "Song".
            if (streamInfo.getSongTitle().length() > 0)  
                trackInfoTitle = ""
                        + item.getTitle()
                        + eol 
                        + eol
                        + streamInfo.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            
            // The status line reads online when getStreamStatus() is non-zero and offline when it
            // is zero. Listener counts and bitrate follow on their own lines, filled into the
            // string resources.
            trackInfoShoutcast =
                    (streamInfo.getStreamStatus() != 0 ? 
                            getString (R.string.metadata_status_online) :
                                getString(R.string.metadata_status_offline))
                    + eol + getString(
                            R.string.metadata_current_listeners,
                            streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())
                    + eol + getString(
                            R.string.metadata_peak_listeners, 
                            streamInfo.getPeakListeners())
                    + eol + getString(
                            R.string.metadata_max_listeners, 
                            streamInfo.getMaxListeners())
                    + eol + getString(R.string.metadata_bitrate, 
                            streamInfo.getBitrate())
                    ;
        }
        
        // Shoutcast uses the title rather than separate tags
        trackInfoArtist   = "";
        trackInfoAlbum    = "";
        trackInfoYear     = "";
        
        // The description always comes from the playlist entry, whatever the stream reports.
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears the pending request and posts the track info 
     * for display on the UI thread.
     */
    void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // Clearing these first ends the pending request. onSaveInstanceState then no longer saves
        // the item, and onPrepareDialog can start a new fetch. The display itself runs later on
        // the main thread through uiHandler.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null)
            uiHandler.post(new Audio160064PlayRunnable(this, item, streamInfo));
    }

    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView indicator = (ImageView)
            findViewById(R.id.indicator_shuffle);

        // Any mode other than SHUFFLE shows the off icon.
        if (indicator != null)
            switch (shuffleMode) {
                case SEQUENTIAL: {
                        indicator.setImageDrawable(
                                getResources().getDrawable(
                                        R.drawable.ic_indicator_shuffle_off
                                        ));
                }
                    break;
                case SHUFFLE: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on
                                    )); 
                    }
                    break;
                default: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off
                                ));
                        }
                    break;
            } // end switch
    }
    
    /**
     * Sets the shuffle mode, updating both the playlists
     * and the user interface.
     * @param newOrder The new {@link PlayOrder}. Cannot be null.
     * @param message A Toast message to show, or null for none.
     */
    private void setShuffleMode(final PlayOrder newOrder, String message) {
        // The activity's playlist gets the new order and is reshuffled every time SHUFFLE is
        // chosen, even if it was already shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(newOrder);
            if (newOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        
        // The service's playlist gets the same order. It is reshuffled only when it does not match
        // this activity's playlist, or when this one is null. A matching service playlist keeps
        // its order, and if it is the very same object it was already shuffled above.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newOrder);
            boolean differentPlaylist =
                    playlist == null ? true : !servicePlaylist
                            .matches(playlist);
            if (newOrder == PlayOrder.SHUFFLE 
                    && differentPlaylist) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(newOrder);

        // save order mode
        SharedPreferences prefs =
                getSharedPreferences("com.JalroVik.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // The enum name is stored, and getShuffleMode() turns it back with valueOf.
                // commit() writes synchronously before the toast is shown.
                editor.putString("PLAYLIST_MODE", newOrder.name());
                editor.commit();
            }
        }
        
        // Callers from the options menu pass null and get no toast.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode newRepeat) {
        ImageView indicator = (ImageView)
            findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            // Any unlisted mode shows the off icon.
            switch (newRepeat) {
                case OFF: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off
                                ));
                    }
                    break;
                case ONE_TRACK: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_one
                                )); 
                    }
                    break;
                case ALL_TRACKS: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all
                                )); 
                    }
                    break;
                default: {
                        indicator.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off
                                ));
                    }
                    break;
            }
        }
    }
    
    /**
     * Sets the repeat mode, updating the service, the playlist
     * and the user interface.
     * @param message A Toast message to show, or null for none.
     */
    private void setRepeatMode(
                    RepeatMode newRepeatMode,
                    String message
                    ) {
        // The service is told the repeat mode directly, while shuffle changes only the order of
        // the service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }

        if (playlist != null)
            playlist.setRepeatMode(newRepeatMode);

        updateRepeatIndicator(newRepeatMode);

        // save repeat mode
        SharedPreferences prefs =
                getSharedPreferences("com.JalroVik.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // The stored name is read back by getRepeatMode() with valueOf.
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /** Updates both shuffle and repeat indicators from the saved modes. */
    void updateIndicators() {
        // Both icons follow the modes saved in preferences, not those the current playlist
        // carries.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Shows either the play or the pause button.
     * @param isPlaying Whether the player is playing; the pause button 
     *        is only shown if it is playing this activity's playlist.
     */
    void updatePlayPause(final boolean isPlaying) {
        // Exactly one of play and pause is visible. Pause shows only when playing and the service
        // holds this activity's playlist, so a different folder that is playing leaves play
        // visible here.
        final boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                    R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)
                    findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else { 
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the given string is not null and 
     * is not equal to {@link #lastBadHtml}.
     */
    boolean isNewHtml(String html) {
        // A live stream's URI is passed here. A result of false makes onPrepareDialog skip the
        // HTTP fetch.
        return html != null && !html.equals(lastBadHtml);
    }

    /** Returns true if the given URI has a cached file. */
    boolean isCached(String uri) {
        // Nothing counts as cached before the cache connection has set cacheService. Otherwise the
        // path the service gives for the URI must exist as a file.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    private void savePosition() {
        // Saves the first visible row and its top pixel offset, which updateList() restores with
        // setSelectionFromTop(). The offset is 0 when the list has no children.
        int listIndex = getListView().getFirstVisiblePosition();

        View notBlankItem = getListView().getChildAt(0);
        int top = (notBlankItem == null) ? 0 : 
            notBlankItem.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The player state and current index are stored only when a playlist exists.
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
     * Shared check for the receivers and the controls. It is false whenever the service or the
     * playlist is missing.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Selects the track, hands this playlist to the service and sends it the play action with the
     * track index. The adapter item is fetched with the same index, and the service part runs only
     * when that item exists and the service is bound.
     */
    void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)
                getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
                    );

            intent.putExtra(
                    "com.JalroVik.extra.TRACK_INDEX",
                    trackIndex
                    );

            // Starting the service as well as binding it keeps it running after onStop() unbinds.
            startService(intent);

            // Clearing the cached title view makes refreshSeekBar() fill the title again from the
            // service.
            trackTitleView = null;

            // bind to service
            if (!serviceBound) {
                serviceBindRequested = true;

                bindService(
                        intent, 
                        playerConnection, 
                        Context.BIND_AUTO_CREATE
                        );
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Makes the service use the given playlist, selecting in it the 
     * track the service is currently on.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a different but matching playlist, the track it is on is
        // located in newPlaylist. Its own current index is used first if that item is the
        // service's current item; failing that, the current item is searched by equality and then
        // by URI. Example: the service is at index 3, but its current item differs, and the URI is
        // found at 5, so newPlaylist selects 5.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetCache();
                // This compares with the activity's playlist field, not newPlaylist. When the
                // service holds that same object, the index is not transferred. A service playlist
                // that does not match returns early and keeps its playlist.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(index),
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied into the playlist, so the rows show it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service that has no playlist also reaches here and gets newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /** Shows an on-screen message, reusing a single Toast. */
    private void showToast(String message) {
        // Reusing one Toast replaces the visible message instead of queuing several. Empty
        // messages are ignored.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
          
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void loadPlaylist(final long maxCacheAgeMillis) {
        // Asks the playlist manager service to load the playlist saved in the JSON file. The
        // playlist receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast that
        // follows.
        Intent intent = new Intent(
                "com.JalroVik.Audio160064.PlaylistManager.action.LOAD",
                null,
                this,
                Audio160064_PlaylistManager.class
                );

        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILENAME",
                "Audio160064_playlist.json");

        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxCacheAgeMillis);

        startService(intent);
    }

    /** Sets the formatted total playback time text view. */
    private void setTotalTime(String text) {
        // The view is looked up once and then cached.
        if (totalTimeView == null)
            totalTimeView = (TextView)
                    findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(text);
    }
    
    /** Sets the formatted current playback time text view. */
    final void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView)
                    findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /** Stops the time blinking and shows the current time. */
    void showCurrentTime() {
        // Does nothing until setCurrentTime() has looked up currentTimeView. Otherwise it stops
        // the blinker and makes sure the time is left visible.
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /** Starts blinking the current time, as while paused. */
    void blinkCurrentTime() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /** Resets the seek bar and current time to the start. */
    void resetSeekBar() {
        // Also called by the receiver for the Stopped state, so it must work before
        // refreshSeekBar() has set the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Asks the playlist manager to expand the playlist from the 
     * track resource arrays.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.JalroVik.Audio160064.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio160064_PlaylistManager.class
                );
                // This local playlist shadows the field. The activity's own playlist stays
                // unchanged until the PLAYLIST_EXPANDED broadcast brings the manager's result.
                // Only the path and modes are set here, and the resource ids go to the manager in
                // the intent.
                Playlist playlist =
                    new PlaylistExpander(this)
                    .setPath("Audio160064/playlist_630410_620729_160064")
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

        // With a playlist to expand, it is published to the manager before the EXPAND request is
        // sent. If the build failed, a toast is shown and the list is redrawn with the current
        // playlist.
        if (playlist != null) {
            Audio160064_PlaylistManager.setCurrentPlaylist(
                playlist);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio160064_track_files);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio160064_track_titles);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio160064_track_descriptions);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio160064_track_types);
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILENAME",
                "Audio160064_playlist.json");
        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            
        // The spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status.
        showProgressSpinner();
        } else {
            Toast.makeText(
                this, 
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG
                ).show();

            updateList(getListView());
        }
    }
    
    /** Sets the track title text view, remembering the text. */
    final void setTrackTitle(String text) {
        // statusText is kept even without a view. It is saved with the instance state and compared
        // with the no-track text by the receiver.
        statusText = text;
        
        if (trackTitleView == null)
            trackTitleView = (TextView)
                    findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }
    
    /**
     * Gets the saved repeat mode.
     * @return The {@link RepeatMode}, {@link RepeatMode#OFF} by default.
     */
    final RepeatMode getRepeatMode() {
        // The stored name wins, and OFF is used when none is stored. valueOf never returns null,
        // but it throws on a name that is not a constant. So the fallback through the playlist and
        // the service runs only when no preferences object is returned.
        RepeatMode mode = null;
        SharedPreferences prefs =
                getSharedPreferences("com.JalroVik.AudioActivity", 0);
        
        if (prefs != null) {
            mode = RepeatMode.valueOf(
                    prefs.getString(
                            "REPEAT_MODE",
                            RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null) 
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }
    
    /**
     * Gets the saved playlist mode, that is, whether files are 
     * played sequentially or randomly.
     * @return The {@link PlayOrder}, {@link PlayOrder#SEQUENTIAL} by default.
     */
    final PlayOrder getShuffleMode() {
        // The same lookup as getRepeatMode(). SEQUENTIAL is used when nothing is stored, and the
        // fallback chain runs only without a preferences object.
        PlayOrder order = null;
        SharedPreferences prefs =
                getSharedPreferences("com.JalroVik.AudioActivity", 0);
        
        if (prefs != null) {
        order = PlayOrder.valueOf(
                prefs.getString(
                        "PLAYLIST_MODE",
                        PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null)
                order = playlist.getPlayOrder();
            else if (audioService != null) 
                order = audioService.getPlayOrder();
            else
                order = PlayOrder.SEQUENTIAL;
        }
        return order;
    }

    /** Shows the progress spinner on the refresh item, or defers it. */
    private void showProgressSpinner() {
        // Swaps the refresh item's icon for an indeterminate progress view. Without the item,
        // progressPending makes onCreateOptionsMenu() call this again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * setActionView(null) restores the item's icon. The pending flag is cleared either way, so a
     * later menu build does not show a stale spinner.
     */
    final void hideProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /** Updates the seek bar and times from the service's state. */
    final void refreshSeekBar() {
        // The bar is looked up on every call because onStop() clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled and filled only while the service plays this playlist. Otherwise
            // it is just disabled, and its progress is left as it was.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the duration, so positions from the service and from
                    // POSITION_CHANGED broadcasts map directly onto the bar. A position or
                    // duration of -1 shows as 0:00.
                    seekBar.setMax(audioService.getDuration());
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
                        // progressUpdater runs 1000 ms later on the bar's thread, and only while
                        // the service is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Each refresh sets a new listener, which replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio160064SeekBarListener(this));
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /** Asks the playlist manager to save the playlist. */
    final void savePlaylist() {
        // Publishes the current playlist through the manager's static field before sending SAVE
        // for the JSON file.
        Intent intent = new Intent(
                "com.JalroVik.Audio160064.PlaylistManager.action.SAVE",
                null,
                this,
                Audio160064_PlaylistManager.class
                );

        intent.putExtra(
                "com.JalroVik.PlaylistManager.extra.FILENAME",
                "Audio160064_playlist.json");

        Audio160064_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(
            int requestCode, 
            int resultCode,
            Intent data
            ) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    } 
    
    /**
     * Handles clicks on the player control buttons and the 
     * shuffle and repeat indicators.
     * @param view the View that was clicked
     */
    @Override
    public void onClick(final View view) {
        Intent intent = null;
        if (view != null) {
            final int id = view.getId();
            // Play hands this playlist to the service and starts it at the playlist's current
            // index, or at 0 without a playlist. Nothing happens before the service is bound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    
                    audioService.refresh();
                    
                    intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                    intent.putExtra(
                            "com.JalroVik.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    intent.putExtra(
                        "com.JalroVik.extra.PLAYER_TYPE",
                        0
                    );

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they move this playlist's selection and redraw the rows without playing
                // anything.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG
                            ).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                            );

                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                        ).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders. Any stored order other than SEQUENTIAL turns
                // shuffle off.
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(
                            PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(
                            PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK, 
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS, 
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF, 
                                getString(R.string.repeat_is_off));
                        break;
                default:
                    break;
                } // end switch (mode)
            }
        }
    }

    /**
     * Handles the items of the playlist's context menu.
     * @param item The MenuItem that was selected from the context menu.
     * @return true if the item was handled
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Each item carries its row position as its id and its action as its group, as set in
        // onCreateContextMenu(). Adding listOffset turns the row into a playlist position; for
        // example, row 2 with an offset of 1 is position 3.
        final int id = item.getItemId(),
                groupId = item.getGroupId();
        Intent intent = null;
        boolean activityReady;
        // An item id of -1 is left to the superclass.
        if (id != -1) {
                final int position = id + listOffset;
            switch (groupId) {
                case 4: // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildListeningText(audioItem);
                                if (text.length() == 0) { 
                                    text = getString(
                                        R.string.listening_to, 
                                        UiHelper.getAppName(this, themeId));
                                }
                                // The text goes out as plain text through a chooser-free
                                // ACTION_SEND.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                                ).show();
                            } 
                        } else {
                                Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                                    ).show();
                                    }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                        } // end if (shareEnabled) 
                    break;
                case 6: { // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Setting pendingItem before showDialog() lets onPrepareDialog start
                            // the fetch for this item.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                } // end case 6 track info
                case 11: // download, then play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Live streams and items that cannot be cached are never downloaded. With
                        // a bound cache service the download is requested directly; otherwise an
                        // intent starts the service with the URI and the autoplay flag.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService
                                        .downloadItem(
                                                audioItem.getUri(),
                                                false,
                                                true // download and play
                                                );
                            } else {
                                intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                        );
                                intent.putExtra(
                                        "com.JalroVik.extra.FROM_URI",
                                        audioItem.getUri()
                                        );
                                intent.putExtra(
                                        "com.JalroVik.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download for offline
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService
                                        .downloadItem(
                                                audioItem.getUri(),
                                                false,
                                                false // don't play
                                                );
                            } else {
                                intent = new Intent(
                                        "com.JalroVik.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                        );
                                intent.putExtra(
                                        "com.JalroVik.extra.FROM_URI",
                                        audioItem.getUri()
                                        );
                                intent.putExtra(
                                        "com.JalroVik.extra.AUTOPLAY",
                                        false);
                                startService(intent); // without autoplay
                            }
                        }
                    }
                    break;
                case 13: // keep offline
                    if (playlist != null) {
                        // This only cancels the item's download, and only while the cache service
                        // is bound.
                        AudioCacheService service = cacheService;
                        if (service != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                service.cancelDownload(audioItem.getUri());
                            }
                        } 
                    }
                    break;
                case 14: // play
                    // Play and restart both go through playTrack(), which selects the row and
                    // starts it from the service.
                    playTrack(position);
                    break;
                case 15: // restart
                    playTrack(position);
                    break;
                case 16: // pause
                    // Pause and stop apply only to the row the service is on in this playlist.
                    // Other rows are ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());

                        startService(intent);
                        }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());

                        startService(intent);
                        }
                    break;
                case 18: // play from start
                    if (audioService != null && playlist != null) {
                        // check if it's the current track
                        // or a different track
                        boolean refreshList = false;
                        // On the current track, the player seeks to 0 and the stored progress is
                        // reset. On any other track only the stored progress is reset, which needs
                        // the cache service, and the rows are redrawn only when something changed.
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null)
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            refreshList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                                refreshList = true;
                            }
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // clear cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            AudioCacheService service = cacheService;
                            if (service != null) {
                                // The bound cache service deletes the file directly. Otherwise a
                                // DELETE intent starts it with the URI.
                                service.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent(
    	                                    "com.JalroVik.AudioCache.action.DELETE",
    	                                    null,
    	                                    getApplicationContext(),
    	                                    AudioCacheService.class
                                    );
	                            intent.putExtra(
	                                    "com.JalroVik.extra.FROM_URI",
	                                    audioItem.getUri()
                                            );
                                startService(intent);
	                        }
                        }
                    }
                    break;
                // Unknown groups return the superclass result at once.
                default:
                    return super.onContextItemSelected(item);
            }
            activityReady = true;
        } else {
            activityReady = super.onContextItemSelected(item);
        }
        return activityReady;
    }
    
    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, 
            final View view,
            final ContextMenu.ContextMenuInfo info
            ) {
        super.onCreateContextMenu(menu, view, info);
        
        // The cast holds for menus from the list view registered in onCreate().
        AdapterView.AdapterContextMenuInfo ai =
                (AdapterView.AdapterContextMenuInfo) info;
        final int position = ai.position + listOffset;

        // Rows outside the playlist get no items. The raw row position is used as the item id, and
        // onContextItemSelected() adds listOffset back.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                        6, ai.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (shareEnabled) {
                menu.add(
                        4, ai.position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Creates the about, track info and getting-track-info dialogs.
     * @param id the dialog id
     * @return the new dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Context context;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                context = this;
                LayoutInflater inflater = LayoutInflater.from(context);
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // its child views.
                trackInfoView = 
                        inflater.inflate(R.layout.audio_track_info, null);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, 
                            new Audio160064BusyClickListener(this))
                    .setOnCancelListener(new Audio160064BusyCancelListener(this))
                    ;
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Cancelling this dialog goes to the task cancel listener.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(
                        getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(
                        new Audio160064TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(
            final Menu menu) {
        final boolean ok;
        
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built once, when the menu is created, so it describes what was
        // playing at that moment.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
        if (item != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)
                        item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

            // Without the refresh action, the item is removed and refreshMenuItem is cleared, so
            // spinner requests are only remembered as pending.
            if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

                // the spinner was requested before the menu existed
                if (progressPending) {
                    showProgressSpinner();
            }
        } else {
                refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
            }

        ok = super.onCreateOptionsMenu(menu);
            
        return ok;
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        
        final AudioService service = audioService;
        
        // Cancels a running track info fetch and drops the pending item and the service reference.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    /** Builds the intent that shares what is being listened to. */
    private Intent buildShareIntent() {
        Intent shareIntent = null;
        String text = "";
        // Prefers what the service is playing: its now-playing text, unless that is empty or the
        // no-track text, plus a shareable URI. Without a service track it describes the playlist's
        // selected item. Text that is still empty falls back to "listening to" with the app name.
        if (audioService != null
                && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(
                    R.string.listening_to, 
                    trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.isUriShareable()) {
                    if (text.length() > 0)
                        text += " ";
                        text += audioItem.getUri();
                    }
                }
        } else {
            if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                AudioItem audioItem =
                        playlist.getCurrentItem();
                text = buildListeningText(audioItem);
            }
        }
        
        if (text.length() == 0) { 
            text = getString(
                    R.string.listening_to, 
                    UiHelper.getAppName(this, themeId)
                    );
        }
        
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        
        return shareIntent;
        }
    
    /**
     * Plays the clicked track.
     * @param l the ListView that received the click
     * @param v the View that received the click
     * @param position the position in the list that was clicked
     * @param id the row id that was clicked
     */
    @Override
    protected void onListItemClick(
            final ListView l, 
            final View v,
            final int position, 
            final long id
            ) {
        // Positions that are negative after adding listOffset are ignored.
        final int adapterPosition = position + listOffset;
        if (adapterPosition >= 0) {
            playTrack(adapterPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles clicks on the Action Bar menu.
     * @param item the menu item that was selected
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handled stays false for the shuffle items, and for the repeat items without a playlist.
        // Those fall through to UiHelper and then to the superclass.
        boolean handled = false;

        final int id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(
                    audioService.getStopAction(),
                    null,
                    this,
                    audioService.getClass()
                );

                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
                // The scroll position is saved first. The receiver's updateList() restores it when
                // the expanded playlist arrives.
                savePosition();
                
                expandPlaylist();
                handled = true;
        } else if (id == R.id.share) {
            Intent intent = buildShareIntent();
            
            startActivity(intent);
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
                    setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                final AudioService service = audioService;
            }
            Toast.makeText(
                    this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG
                    ).show();
            handled = true;
        }

        return handled || UiHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saves the scroll position and player state each time the activity leaves the front.
        savePosition();
        
        retainingConfig = false;
    }
    
    /**
     * Fills in the track info dialog, or starts fetching the track 
     * info for the getting-track-info dialog.
     * @param id the dialog identifier
     * @param dialog the dialog to prepare
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The saved fields are applied only while showingTrackInfo is set and the dialog view
            // exists. Each section below shows its heading, divider and value only when the value
            // is non-empty, and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
            
                if (textView != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(
                        getString(R.string.track_has_no_title));
                    }
                }

                View heading, line;
                TextView valueView;
        
                // artist
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView)
                    trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null 
                    && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else { 
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                }
                }

                // album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView)
                    trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null 
                    && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else { 
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                // year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) 
                    trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null 
                    && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else { 
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast only
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView)
                    trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null 
                    && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else { 
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                
                // description (always last)
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView)
                        trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);

                        ScrollView scroller =
                                (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);

                        // A runnable posted after layout does the scrolling, once the description
                        // text is in place.
                        if (scroller != null)
                            scroller.post(
                                new Audio160064ScrollRunnable(this, scroller));
                    }
                } else { 
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // For the progress dialog, live streams go to an HTTP info task, unless their URI
            // equals lastBadHtml. In that case the item is shown at once with empty stream info.
            // Other items are read with a metadata task from assets or with a stream info task
            // from their URI.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        Audio160064ItemListener callback = 
                            new Audio160064ItemListener(this, item);
                        HttpInfoTask task = 
                            new HttpInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    Audio160064LoadCallback callback2 = 
                        new Audio160064LoadCallback(this, item);
                    
                    final boolean isAssetUri = item.isAsset();
                    
                    if (isAssetUri) {
                        final MetadataLoadTask task = 
                            new MetadataLoadTask(callback2);
                        
                        infoTask = task;
                        
                        try {
                            String name = item.getUri();
                            String dir = playlist != null ? playlist.getFolder() : null;
                            if (dir != null && !"".equals(dir))
                                name = dir + '/' + name;
                            AssetFileDescriptor afd = getAssets().openFd(name);
                            task.execute(afd);
                        } catch (IOException e) {
                            // A failed asset open clears the request and shows the item's plain
                            // details instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null)
                                uiHandler.post(
                                    new Audio160064ShowDetailsRunnable(this, item));
                        }
                    } else {
                        final StreamInfoTask task = 
                            new StreamInfoTask(callback2);
                        
                        infoTask = task;
                        
                        task.execute(item.getUri());
                    }
                }
        } else {
            // With no pending item to fetch, an error toast is posted.
            if (uiHandler != null)
                uiHandler.post(new Audio160064ErrorToast(this));
        }
        }
    }
    
    /** Checks the current shuffle and repeat modes in their submenus. */ 
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item =
                menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            
            if (submenu != null) {
                int shuffleMenuItemId;
                // Marks the submenu entry that matches the stored order. Any order other than
                // SEQUENTIAL marks shuffle on.
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    shuffleMenuItemId = R.id.shuffle_mode_off;
                } else {
                    shuffleMenuItemId = R.id.shuffle_mode_on;
                }
                item = submenu.findItem(shuffleMenuItemId);
                if (item != null) 
                    item.setChecked(true);
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            
            if (submenu != null) {
                int repeatMenuItemId;
                RepeatMode mode = getRepeatMode();
                // Unknown modes mark the off entry, as the indicator does.
                switch (mode) {
                    case OFF: {
                        repeatMenuItemId = R.id.repeat_mode_off;
                        }
                        break;
                    case ONE_TRACK: {
                        repeatMenuItemId = R.id.repeat_mode_single;
                        }
                        break;
                    case ALL_TRACKS: {
                        repeatMenuItemId = R.id.repeat_mode_all;
                        }
                        break;
                    default: {
                        repeatMenuItemId = R.id.repeat_mode_off;
                        }
                        break;
                }
                item = submenu.findItem(repeatMenuItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded. After an expansion the playlist is expanded
        // again, and a saved one is loaded with a one-day age limit.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        
            PlaylistStatus status =
                    Audio160064_PlaylistManager
                        .getStoredStatus(this);
        
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                } else if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(ONE_DAY);
            }
        }        
    }
    
    @Override
    protected void onRestoreInstanceState(
                    final Bundle savedInstanceState
                    ) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume(), which applies it to the list view and clears
        // the field.
        listState = savedInstanceState
                .getParcelable(KEY_LIST_STATE);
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
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the activity's current state.
     * @param outState a Bundle object in which to place the saved data
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in the field too, so onResume() can apply it if this activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        
        // Only a non-null pending item is saved, so onCreate reads null when nothing was pending.
        if (pendingItem != null)
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);

        outState.putString(KEY_BAD7_HTML, lastBadHtml);

        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is read from the view only while it is shown. Otherwise the
        // last stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller = 
                    trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, 
                trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE,       trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM,       trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST,      trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR,        trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST,   trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }
    
    /** Binds to the audio service and registers the receivers. */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binding happens once per start, because onStop() clears both flags. The player and cache
        // connections share this guard and are unbound together.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent(
                    "com.JalroVik.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Receivers are created only when null. onStop() clears them, so each start registers a
        // fresh pair.
        if (audioServiceReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
            
            filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            filter.addAction("com.JalroVik.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio160064$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }


        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction(
                    "com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio160064$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // On a first start the connection has not arrived yet, so audioService is still null and
        // the bar is disabled.
        refreshSeekBar();
    }
    
    /** Saves the playlist, unbinds the service and unregisters the receivers. */
    @Override
    protected void onStop() {
        super.onStop();
        // Only an expandable playlist is saved, and not while the manager is still saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio160064_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Both connections are unbound together, because onStart() bound them under the same
        // flags.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the view references makes the next refresh look them up again.
        trackTitleView = null;
        seekBar = null;

        // Clears any shown or pending spinner, since the receivers that would hide it are now
        // unregistered.
        hideProgressSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
    
}
