/*
 * Shows an audio playlist in a list with play, pause, previous, next, shuffle and repeat controls,
 * a seek bar and times, and drives playback through a bound audio service and a bound cache
 * service. Expandable playlists are loaded or rebuilt by a playlist manager service that answers
 * by broadcast and passes the playlist through its static current-playlist slot; others are built
 * directly from array resources. Commands go out as start intents whose actions come from the
 * service, and state broadcasts come back through receivers registered in onStart and unregistered
 * in onStop. Shuffle and repeat choices live in shared preferences and are copied to both
 * playlists.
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

/**
 * Acts as the click listener for the transport buttons and the shuffle and repeat boxes wired up
 * in onCreate, so all of them are dispatched by view id in onClick.
 */
public class Audio160063 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean D = true;

    /**
     * File name the playlist manager uses for the stored playlist; the load, expand and save
     * intents all carry it, so they must agree on it.
     */
    private static final String PLAYLIST_FILENAME =
            "Audio160063_playlist.json";
    /**
     * Path handed to PlaylistExpander.setPath whenever this activity builds a playlist.
     */
    private static final String PLAYLIST_SOURCE =
            "Audio160063/playlist_630410_620729_160063";
    /**
     * Maximum age sent with a load request: 86400000 ms is 24 hours. onCreate sends 0 instead
     * while a track info dialog is shown or being fetched.
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Dialog ids used with showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * These codes double as context-menu group ids: onCreateContextMenu adds items under them with
     * the row position as item id, and onContextItemSelected picks the action from getGroupId.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    private static final int REQUEST_SHARE = 4;
    private static final int REQUEST_TRACK_INFO = 6;
    private static final int REQUEST_DOWNLOAD_AND_PLAY = 11;
    private static final int REQUEST_DOWNLOAD = 12;
    private static final int REQUEST_CANCEL_DOWNLOAD = 13;
    private static final int REQUEST_PLAY = 14;
    private static final int REQUEST_START = 15;
    private static final int REQUEST_PAUSE = 16;
    private static final int REQUEST_STOP = 17;
    private static final int REQUEST_RESET = 18;
    private static final int REQUEST_DELETE_CACHED = 19;

    /**
     * Private preferences file holding the repeat and shuffle modes as enum names.
     */
    private static final String PREFS_NAME = "com.JalroVik.AudioActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";

    private static HomeAsUpHelper mHomeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme id has not been looked up; onCreate fills it from UiHelper.getThemeId.
     */
    int sTheme = -1;
    private PlayerType mStreamType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused, so each new message replaces the text of the
     * same toast.
     */
    private Toast mToast = null;
    AudioService mAudioService;
    AudioCacheService mAudioCache;
    boolean playerReady;
    private Audio160063$AudioServiceReceiver mAudioServiceReceiver;
    private Audio160063$SetRingtoneReceiver mSetRingtoneReceiver;
    private Audio160063$PlaylistManagerReceiver mPlaylistReceiver;
    /**
     * mBindRequested records that bindService was called, so onStart binds only once per start and
     * onStop unbinds even if the connection has not reported in yet.
     */
    boolean mServiceBound = false;
    private boolean mBindRequested = false;
    /**
     * Decide which context-menu entries are offered and acted on; ringtone, notification and alarm
     * start disabled while sharing starts enabled.
     */
    private boolean mSetRingtoneEnabled = false;
    private boolean mNotificationEnabled = false;
    private boolean mAlarmEnabled = false;
    private boolean mShareEnabled = true;
    private boolean mShareMenuEnabled = true;
    boolean mTimeShown = false;
    /**
     * Created with the activity on the main thread; info-loading results and error toasts are
     * posted to it so UI work runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate, -1 until then.
     */
    private int mRotation = -1;
    /**
     * The same connection objects must be passed to unbindService in onStop as were given to
     * bindService.
     */
    private ServiceConnection mConnection = new PlaybackConnectionAlt(this);
    private ServiceConnection mCacheConnection = new CacheConnectionAlt(this);
    /**
     * True only when onCreate ran without saved state; refreshList then may start the first track
     * once and clears it.
     */
    boolean freshStart;
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Running track-info loader; replaced when a new load starts, cleared by showTrackInfo and
     * cancelled in onDestroy.
     */
    InfoLoadTask mInfoLoader;
    /**
     * URL for which hasNewHtml returns false, so no new HTTP info fetch starts for it; kept across
     * recreation in the instance state.
     */
    volatile String mLastBad7Html;
    /**
     * The activity's own playlist, which may be a different object from the service's; matches()
     * decides throughout this class whether the two count as the same list.
     */
    Playlist mPlaylist;
    InfoLoadTask mListTask;
    private View mInfoDialogView;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    /**
     * Track whose info is being fetched; saved in the instance state, and onCreate treats its
     * presence as a fetch in progress.
     */
    AudioItem mGettingTrackInfo;
    boolean showingTrackInfo;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable mListState;
    /**
     * True when the playlist comes from the playlist manager service rather than straight from
     * resources; controls the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    Audio160063CacheTask mLoadPlaylistTask;
    /**
     * mNeedRefreshAction keeps the refresh item in the options menu; mStartProgressWhenActionReady
     * remembers a spinner request made before that item existed.
     */
    private boolean mNeedRefreshAction;
    private boolean mStartProgressWhenActionReady;
    /**
     * The refresh menu item whose action view becomes the spinner; null before the menu is built
     * or when the item was removed.
     */
    private MenuItem mRefreshPlaylistAction;
    private boolean mRetainingConfig;
    TextView mCurrentTimeView;
    /**
     * Set to null in onStop and looked up again by refreshPlaybackUi or resetSeekBar.
     */
    SeekBar mSeekBar;
    private TextView mTotalTimeView;
    private TextView mTrackTitleView;
    private ImageView mFrostingView;
    /**
     * Added to every list position to get a playlist index; it stays 0 in this class.
     */
    private int mPositionOffset;
    /**
     * Last text passed to setTrackTitle; saved in the instance state and compared with the 'no
     * track' text by the service receiver.
     */
    String mStatusText;


	/**
	 * Makes the elapsed time blink while playback is paused; startTimeBlink and stopTimeBlink
	 * drive it.
	 */
	AutoHideTimer mTimeBlinker = new AutoHideTimer(new VisibilityBlinkerAlt(this));
    /**
     * Posted on the seek bar one second later by refreshPlaybackUi whenever the service is
     * playing.
     */
    Runnable mUpdateProgress = new ProgressUpdaterAlt(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service first so the service plays this list,
            // starting at the playlist's current index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.refresh();
                    Intent i = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    i.putExtra("com.JalroVik.extra.TRACK_INDEX", (mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0);
                    i.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    Intent i = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    Intent i = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous goes to the service; otherwise
                // only the local current index moves and the rows are redrawn to show it.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                    startService(i);
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.previous();
                        BaseAdapter ad = (BaseAdapter) getListAdapter();
                        if (ad != null) {
                            ad.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service skips when it plays this list, else the
                // local index advances as a manual step.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
                    startService(i);
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.advance(AdvanceReason.MANUAL);
                        BaseAdapter ad = (BaseAdapter) getListAdapter();
                        if (ad != null) {
                            ad.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; setShuffleMode applies and stores the choice and
                // shows the toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves repeat one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                // ALL_TRACKS back to OFF.
                RepeatMode rm = getRepeatMode();
                switch (rm) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu; the offset turns it
        // into a playlist index.
        int position = item.getItemId();
        if (position != AdapterView.INVALID_POSITION) {
            boolean retVal = true;
            position += mPositionOffset;
            switch (item.getGroupId()) {
                // Each ringtone type acts only when its enable flag is set; setRingtone makes the
                // remaining checks.
                case REQUEST_RINGTONE:
                    if (mSetRingtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case REQUEST_NOTIFICATION:
                    if (mNotificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case REQUEST_ALARM:
                    if (mAlarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Builds a plain-text send intent from the row's now-playing text, falling back to
                // the app name in the 'listening to' string when that text is empty.
                case REQUEST_SHARE:
                    if (mShareEnabled) {
                        Intent shareIntent = null;
                        if (mPlaylist != null) {
                            AudioItem track = mPlaylist.getItem(position);
                            if (track != null) {
                                String statusText = getNowPlayingText(track);
                                if (statusText.length() == 0) {
                                    statusText = getString(R.string.listening_to, UiHelper.getAppName(this, sTheme));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
                            } else {
                                Toast.makeText(Audio160063.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Stores the track and shows the spinner dialog; onPrepareDialog for that dialog
                // then starts the actual load from mGettingTrackInfo.
                case REQUEST_TRACK_INFO:
                    if (mPlaylist != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null) {
                            track.getType().isLiveStream();
                            mGettingTrackInfo = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Only cacheable, non-live items are downloaded. The bound cache is used directly;
                // without it the cache service is started with a DOWNLOAD intent. This case passes
                // true where the plain download passes false, matching the AUTOPLAY extra on the
                // fallback intent.
                case REQUEST_DOWNLOAD_AND_PLAY:
                    if (mPlaylist != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                            if (mAudioCache != null) {
                                mAudioCache.downloadItem(track.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                                i.putExtra("com.JalroVik.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case REQUEST_DOWNLOAD:
                    if (mPlaylist != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
                            if (mAudioCache != null) {
                                mAudioCache.downloadItem(track.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                                i.putExtra("com.JalroVik.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache; without it nothing happens.
                case REQUEST_CANCEL_DOWNLOAD:
                    if (mPlaylist != null && mAudioCache != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null) {
                            mAudioCache.cancelDownload(track.getUri());
                        }
                    }
                    break;
                // Play and start both go through playTrack, which also binds the service if
                // needed.
                case REQUEST_PLAY:
                    playTrack(position);
                    break;
                case REQUEST_START:
                    playTrack(position);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing, and turn autoplay off before sending the command.
                case REQUEST_PAUSE:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean playingTrack = mPlaylist.matches(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(position);
                        if (playingTrack) {
                            mAudioService.refresh();
                            mAudioService.setAutoPlay(false);
                            Intent i = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case REQUEST_STOP:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean playingTrack = mPlaylist.matches(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(position);
                        if (playingTrack) {
                            mAudioService.refresh();
                            mAudioService.setAutoPlay(false);
                            Intent i = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                // Reset rewinds the service when the row is playing and clears the cache's saved
                // progress for the row's URI; rows are redrawn only when one of these happened.
                // Example: a row that is not playing, with no cache bound, leaves everything
                // unchanged.
                case REQUEST_RESET:
                    if (mAudioService != null && mPlaylist != null) {
                        boolean changed;
                        boolean playingTrack = mPlaylist.matches(mAudioService.getPlaylist()) &&
                                mPlaylist.isCurrentIndex(position);
                        if (playingTrack) {
                            mAudioService.refresh();
                            mAudioService.setAutoPlay(false);
                            mAudioService.seekTo(0);
                            if (mAudioCache != null) {
                                mAudioCache.setProgress(mPlaylist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (mAudioCache != null) {
                            mAudioCache.setProgress(mPlaylist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter ad = (BaseAdapter) getListAdapter();
                            if (ad != null) {
                                ad.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case REQUEST_DELETE_CACHED:
                    if (mPlaylist != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null) {
                            if (mAudioCache != null) {
                                mAudioCache.deleteItem(track.getUri());
                            } else {
                                Intent i = new Intent("com.JalroVik.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.JalroVik.extra.FROM_URI", track.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass, which decides the return value.
                    retVal = super.onContextItemSelected(item);
                    break;
            }
            return retVal;
        } else {
            // Items whose id is INVALID_POSITION are left to the superclass.
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the text as title, then location, state and country in parentheses with missing parts
     * and commas dropped, then the URI if shareable. Example: title 'X' with only country 'Y'
     * gives 'X (Y)'. Without a title only the URI is used, or nothing if it is empty. The result
     * is always wrapped in the 'listening to' string, even for a null track.
     */
    private String getNowPlayingText(AudioItem track) {
        String statusText = "";
        if (track != null) {
            statusText = track.getTitle();
            if (statusText != null && statusText.length() > 0) {
                String location = track.getLocation();
                String stateProvince = track.getStateProvince();
                String country = track.getCountry();
                boolean haveLocation = location != null && location.length() > 0;
                boolean haveState = stateProvince != null && stateProvince.length() > 0;
                boolean haveCountry = country != null && country.length() > 0;
                if (haveLocation || haveState || haveCountry) {
                    statusText += " (";
                    if (haveLocation) {
                        statusText += location;
                        if (haveState) {
                            statusText += ", " + stateProvince;
                        }
                        if (haveCountry) {
                            statusText += ", " + country;
                        }
                    } else {
                        if (haveState) {
                            statusText += stateProvince;
                            if (haveCountry) {
                                statusText += ", " + country;
                            }
                        } else if (haveCountry) {
                            statusText += country;
                        }
                    }
                    statusText += ")";
                }
                // The URI is appended after a space only for items marked shareable.
                if (track.isUriShareable()) {
                    if (statusText.length() > 0) {
                        statusText += " ";
                    }
                    statusText += track.getUri();
                }
            } else {
                String source = track.getUri();
                if (source == null || source.length() <= 0) {
                    statusText = "";
                } else {
                    statusText = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, statusText);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for the ringtone type, the device has a phone radio; each
     * failure shows its own toast. On success SetRingtoneService gets the track, the playlist
     * folder and the RingtoneManager type.
     */
    private void setRingtone(int index, int type) {
        String status =
                Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (mPlaylist != null) {
                AudioItem track;
                if (mPlaylist.isValidIndex(index)) {
                    track = mPlaylist.getItem(index);
                } else {
                    track = null;
                }
                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() &&
                            type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM",
                                track);
                        i.putExtra(
                                "com.JalroVik.SetRingtoneService.AUDIO_FOLDER",
                                mPlaylist.getFolder());
                        i.putExtra(
                                "com.JalroVik.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(i);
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
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                    		getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws, so callers must
     * pass one of the three types handled here.
     */
    private String getRingtoneTypeName(int type) {
        String name;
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
                throw new IllegalArgumentException(
                        "Invalid type: " + type);
        }
        return name;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // The music controls are inflated into the stub; with the inflated id set to NO_ID the
        // controls keep their own ids, so the lookups below find the buttons inside them.
        ViewStub placeHolder = (ViewStub) findViewById(R.id.music_controls);
        if (placeHolder != null) {
            placeHolder.setLayoutResource(R.layout.music_controls);
            placeHolder.setInflatedId(ViewStub.NO_ID);
            View controls = placeHolder.inflate();
            if (controls == null) {
                placeHolder.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A colour string that cannot be parsed leaves the title in its default
                        // colour.
                        trackTitle.
                                setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // The color string is invalid so don't do anything.
                    }
                }
            }
        }

        // Play and pause are kept in fields because updatePlayButtons later toggles their
        // visibility.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        if (sTheme == -1) {
            // The theme is resolved only once per instance; applyActionBarTheme in onStart reuses
            // it.
            sTheme = UiHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
        	UiHelper.setupActionBar(bar,  false,
            		mHomeAsUpHelper.shouldUseHomeAsUp(this, "list"));
        	UiHelper.applyTheme(this, bar, sTheme);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        box = findViewById(R.id.background_frosting);
        if (box != null) {
            box.setBackgroundColor(0x7f333333);
        }

        // Restores the track-info, title and menu state saved by onSaveInstanceState; the keys
        // here must match the ones written there.
        boolean gettingTrackInfo = false;
         if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            mLastBad7Html = icicle.getString("LastBad7Html");
             String message = "got mLastBad7Html: " + mLastBad7Html;
            mGettingTrackInfo = icicle.getParcelable("GettingTrackInfo");
             gettingTrackInfo = mGettingTrackInfo != null;
             infoTitle = icicle.getString("TrackInfoTitle");
             infoAlbum = icicle.getString("TrackInfoAlbum");
             infoArtist = icicle.getString("TrackInfoArtist");
             infoYear = icicle.getString("TrackInfoYear");
             infoShoutcast = icicle.getString("TrackInfoShoutcast");
             infoDescription = icicle.getString("TrackInfoDescription");
                        infoScrollY = icicle.getInt("TrackInfoScrollY", 0);
             mStatusText = icicle.getString("StatusText");
             if (mStatusText != null) {
                setTrackTitle(mStatusText);
                }
             mStartProgressWhenActionReady = icicle.getBoolean("StartProgressWhenActionReady");
             mNeedRefreshAction = icicle.getBoolean("NeedRefreshAction");
             playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
         }
         // Only a creation without saved state counts as a fresh start for the auto-play in
         // refreshList.
         freshStart =  icicle == null;

        // When the manager is idle the playlist is built now; otherwise the activity waits for the
        // manager's broadcast and only shows the spinner while it expands.
        if (!Audio160063_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio160063_track_types,
                    R.array.Audio160063_track_files);
            if (playlistExpandable) {
                mNeedRefreshAction = true;
                // An expandable playlist is loaded through the manager, passing 0 instead of the
                // one-day age while a track info dialog is shown or being fetched; the refresh
                // menu item is kept.
                loadPlaylist(showingTrackInfo ||
                  gettingTrackInfo ? 0 : PLAYLIST_MAX_AGE_MILLISECS);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays with
                // the stored modes and shown at once.
                mPlaylist = new PlaylistExpander(this)
                        .setPath(PLAYLIST_SOURCE)
                        .setResources(this,
                                R.array.Audio160063_track_files,
                                R.array.Audio160063_track_titles,
                                R.array.Audio160063_track_descriptions,
                                R.array.Audio160063_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(
                                getClass().getName()).build();
                refreshList(list);
            }
        } else {
            // Only on a fresh creation; a recreated activity already has playlistExpandable and
            // mNeedRefreshAction from the bundle.
            if (icicle ==  null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio160063_track_types,
                        R.array.Audio160063_track_files);
                mNeedRefreshAction = playlistExpandable;
            }
            if (Audio160063_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }


        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout =
                (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ActivityHelper.init(this);

        WindowManager windowManager = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            mRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo aminfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu is built for the playlist index, but items store the raw adapter position,
        // which onContextItemSelected converts again.
        int position = aminfo.position + mPositionOffset;
        if (mPlaylist != null) {
            if (mPlaylist.isValidIndex(position)) {
                AudioItem track = mPlaylist.getItem(position);
                if (track != null) {
                    menu.setHeaderTitle(track.getTitle());
                    menu.add(
                            REQUEST_TRACK_INFO,
                            aminfo.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio; nothing is added for an invalid
                // index or without a playlist.
                if (mSetRingtoneEnabled && hasPhoneRadio()) {
                    menu.add(REQUEST_RINGTONE, aminfo.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (mNotificationEnabled) {
                    menu.add(REQUEST_NOTIFICATION, aminfo.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (mAlarmEnabled) {
                    menu.add(REQUEST_ALARM, aminfo.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (mShareEnabled) {
                    menu.add(REQUEST_SHARE, aminfo.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it each time the dialog is
                // shown.
                mInfoDialogView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(mInfoDialogView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new Audio160063BusyClickListener(this))
                        .setOnCancelListener(
                        		new Audio160063BusyCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate spinner shown while track info loads; cancelling it goes to a
                // listener holding this activity.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(
                        getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(
                		new Audio160063TaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(
            com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built once from the current track when the menu is
        // created.
        if (mShareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem =
                    menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needed, and a spinner requested before the menu existed
        // is shown now that the item is available.
        if (mNeedRefreshAction) {
             mRefreshPlaylistAction = menu.findItem(R.id.refresh);
            if (mStartProgressWhenActionReady) {
                showPlaylistProgress();
            }
        } else {
            mRefreshPlaylistAction = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels any running info loader and drops references to the service, the pending track
        // and the frosting view's drawables.
        AudioService service = mAudioService;

        if (mInfoLoader != null) {
            mInfoLoader.cancel(true);
            mInfoLoader = null;
        }
        mGettingTrackInfo = null;
        mAudioService = null;
        if (mFrostingView != null) {
               mFrostingView.setImageDrawable(null);
               mFrostingView.setBackgroundDrawable(null);
               mFrostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions whose index would be negative are ignored.
        int index = position + mPositionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    Intent i = new Intent(mAudioService.getStopAction(),
                            null, this, mAudioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            case R.id.refresh:
                // Refresh keeps the scroll position and current track in preferences, then asks
                // the manager to rebuild the playlist.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // Shuffle items leave handled false, so the item still reaches UiHelper and the
            // superclass after the mode is applied.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            // Repeat items are consumed only when a playlist exists; otherwise they pass on.
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (mPlaylist != null) {
                    AudioService service = mAudioService;
                }
                Toast.makeText(
                        Audio160063.this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        // We don't have anything to handle so pass it off to our
        // base class.
        handled = handled || UiHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saves the scroll position and current track on every pause so refreshList can restore
        // the position later.
        savePlaybackPosition();
        mRetainingConfig = false;
    }

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    // Runs each time a dialog is shown. For track info it fills the title, then artist, album,
    // year, stream status and description; each of those shows its heading, divider and text only
    // for a non-empty value, while the title falls back to a 'no title' text.
    super.onPrepareDialog(id, dialog);

    switch (id) {
        case DIALOG_ABOUT:
        break;

        case DIALOG_TRACK_INFO:
        if (showingTrackInfo && mInfoDialogView != null) {
            TextView descr =
                    (TextView) mInfoDialogView.findViewById(R.id.title_text);
            if (descr != null) {
                if (infoTitle != null &&
                        infoTitle.length() > 0) {
                    descr.setText(infoTitle);
                } else {
                       descr.setText(
                               getString(R.string.track_has_no_title));
                }
            }
            View title = mInfoDialogView.findViewById(R.id.artist_heading);
            View line = mInfoDialogView.findViewById(R.id.artist_line);
            descr = (TextView) mInfoDialogView.findViewById(R.id.artist_text);
            if (infoArtist != null &&
                    infoArtist.length() > 0) {
                   if (title != null) {
                       title.setVisibility(View.VISIBLE);
                   }
                if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                if (descr != null) {
                       descr.setText(infoArtist);
                    descr.setVisibility(View.VISIBLE);
                   }
            } else {
                   if (title != null) {
                       title.setVisibility(View.GONE);
                   }
                if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                if (descr != null) {
                       descr.setVisibility(View.GONE);
                   }
            }
            title = mInfoDialogView.findViewById(R.id.album_heading);
            line = mInfoDialogView.findViewById(R.id.album_line);
            descr = (TextView) mInfoDialogView.findViewById(R.id.album_text);
            if (infoAlbum != null &&
                    infoAlbum.length() > 0) {
                   if (title != null) {
                       title.setVisibility(View.VISIBLE);
                   }
                if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                if (descr != null) {
                    descr.setText(infoAlbum);
                    descr.setVisibility(View.VISIBLE);
                   }
            } else {
                   if (title != null) {
                       title.setVisibility(View.GONE);
                   }
                if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                if (descr != null) {
                       descr.setVisibility(View.GONE);
                   }
            }
            title = mInfoDialogView.findViewById(R.id.year_heading);
            line = mInfoDialogView.findViewById(R.id.year_line);
            descr = (TextView) mInfoDialogView.findViewById(R.id.year_text);
            if (infoYear != null &&
                    infoYear.length() > 0) {
                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (descr != null) {
                    descr.setText(infoYear);
                    descr.setVisibility(View.VISIBLE);
                }
            } else {
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (descr != null) {
                    descr.setVisibility(View.GONE);
                }
            }
            title = mInfoDialogView.findViewById(R.id.shoutcast_heading);
            line = mInfoDialogView.findViewById(R.id.shoutcast_line);
            descr = (TextView) mInfoDialogView.findViewById(R.id.shoutcast_text);
            if (infoShoutcast != null &&
                    infoShoutcast.length() > 0) {
                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (descr != null) {
                       descr.setText(infoShoutcast);
                    descr.setVisibility(View.VISIBLE);
                   }
            } else {
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (descr != null) {
                    descr.setVisibility(View.GONE);
                }
            }
            title = mInfoDialogView.findViewById(R.id.description_heading);
            line = mInfoDialogView.findViewById(R.id.description_line);
            descr = (TextView) mInfoDialogView.findViewById(R.id.description_text);
            if (infoDescription != null &&
                    infoDescription.length() > 0) {
                   if (title != null) {
                       title.setVisibility(View.VISIBLE);
                   }
                if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                if (descr != null) {
                       descr.setText(infoDescription);
                    descr.setVisibility(View.VISIBLE);
                    ScrollView scroller =
                            (ScrollView) mInfoDialogView.findViewById(R.id.scrollview);
                    if (scroller != null) {
                        // The scroll restore is posted to the scroller's queue rather than run
                        // immediately; the runnable gets this activity and the scroller.
                        scroller.post(new Audio160063ScrollRunnable(this, scroller));
                    }
                   }
            } else {
                   if (title != null) {
                       title.setVisibility(View.GONE);
                   }
                if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                if (descr != null) {
                       descr.setVisibility(View.GONE);
                   }
            }
        }
        break;

        case DIALOG_GETTING_TRACK_INFO:
        // For the spinner dialog this starts the load: live streams are fetched over HTTP unless
        // the URL equals mLastBad7Html, in which case empty stream info is shown directly; other
        // tracks read metadata from the asset file or from the URI.
        AudioItem track = mGettingTrackInfo;
        if (track != null) {
            if (track.getType().isLiveStream()) {
                if (hasNewHtml(track.getUri())) {
                       mGettingTrackInfo = track;
                       StreamListenerAlt streamListener = new StreamListenerAlt(this, track);
                       HttpInfoTask httpTask = new HttpInfoTask(streamListener);
                       mInfoLoader = httpTask;
                       httpTask.execute(new String[] {track.getUri()});
                } else {
                    showTrackInfo(track, StreamInfo.empty());
                }
            } else {
                   mGettingTrackInfo = track;
                InfoResultHandlerAlt listener =
                        new InfoResultHandlerAlt(this, track);
                if (track.isAsset()) {
                    MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                    mInfoLoader = metadataTask;
                    try {
                           String temp = track.getUri();
                        String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                        // The asset path gets the playlist folder as prefix when one is set, e.g.
                        // folder 'a' and URI 'b.mp3' open 'a/b.mp3'.
                        if (folder != null && ! "".equals(folder)) {
                            temp = folder + "/" + temp;
                        }
                        metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(temp)
                        });
                    } catch (IOException e) {
                        // If the asset cannot be opened the loader state is cleared and a runnable
                        // holding the track is posted instead.
                        e.printStackTrace();
                        mInfoLoader = null;
                        mGettingTrackInfo = null;
                        if (mHandler != null) {
                            mHandler.post(new InfoDialogRunnableAlt(this, track));
                        }
                    }
                } else {
                    StreamInfoTask streamTask = new StreamInfoTask(listener);
                    mInfoLoader = streamTask;
                    streamTask.execute(new String[] {track.getUri()});
                }
            }
        } else {
            // With no track stored an error toast is posted.
            if (mHandler != null) {
                mHandler.post(new Audio160063ErrorToast(this));
            }
        }
        break;
    }
}

    @Override
    public boolean onPrepareOptionsMenu(
    		com.actionbarsherlock.view.Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes; an unexpected
        // repeat mode checks the off entry.
        com.actionbarsherlock.view.MenuItem item =
        		menu.findItem(R.id.shuffle_mode);
        if (item != null) {
               SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder mode = getShuffleMode();
                   item = submenu.findItem(
                           mode == PlayOrder.SEQUENTIAL ?
                                   R.id.shuffle_mode_off :
                                       R.id.shuffle_mode_on);
                   if (item != null) {
                    item.setChecked(true);
                   }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
               SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                   switch (mode) {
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
                           break;
                   }
                   item = submenu.findItem(id);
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
        // Only for expandable playlists: a stored EXPANDED status re-runs the expansion, SAVED
        // reloads with the one-day age, and other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio160063_PlaylistManager.getStoredStatus(this);
            if (status ==  PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status ==  PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        mListState = icicle.getParcelable("listState");
     }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then cleared, so later resumes keep the user's
        // current scrolling.
        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Cleared again in onPause.
        mRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        // The list state is read here and restored by onRestoreInstanceState and onResume.
        mListState = getListView().onSaveInstanceState();
        icicle.putParcelable("listState", mListState);

        // Written only while a fetch is pending, since onCreate takes its presence to mean a fetch
        // is under way.
        if (mGettingTrackInfo != null) {
            icicle.putParcelable("GettingTrackInfo", mGettingTrackInfo);
        }
        icicle.putString("LastBad7Html", mLastBad7Html);
        icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset of an open info dialog is read now so the recreated dialog can scroll
        // back to it.
        if (showingTrackInfo && mInfoDialogView != null) {
               View scroller = mInfoDialogView.findViewById(R.id.scrollview);
            if (scroller != null) {
                infoScrollY = scroller.getScrollY();
                icicle.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        icicle.putString("TrackInfoTitle", infoTitle);
        icicle.putString("TrackInfoAlbum", infoAlbum);
        icicle.putString("TrackInfoArtist", infoArtist);
        icicle.putString("TrackInfoYear", infoYear);
        icicle.putString("TrackInfoShoutcast", infoShoutcast);
        icicle.putString("TrackInfoDescription", infoDescription);
        icicle.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
        icicle.putBoolean(
                "NeedRefreshAction",
                mNeedRefreshAction);
        icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        icicle.putString("StatusText", mStatusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio and cache services once per start and registers the three receivers;
        // refreshPlaybackUi at the end draws with whatever service is bound so far, and the
        // receivers update the screen later.
        super.onStart();

        LifecycleHelper.onStart(this);
        UiHelper.applyActionBarTheme(getSupportActionBar(), sTheme);
        mStreamType = PodcastPreferences.getPlayerType(this);

        if (!mServiceBound && !mBindRequested) {
            mBindRequested = true;
            // The bind intent carries the START action and player type 0.
            Intent intent = new Intent("com.JalroVik.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra(
                    "com.JalroVik.extra.PLAYER_TYPE",
                    0);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), mCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (mAudioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.broadcast.STATE_CHANGED");
            filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
            filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
            filter.addAction("com.JalroVik.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioServiceReceiver = new Audio160063$AudioServiceReceiver(this);
            if (mAudioServiceReceiver != null) {
                registerReceiver(mAudioServiceReceiver, filter);
            }
        }

        if (mSetRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.JalroVik.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver =
                new Audio160063$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(mSetRingtoneReceiver, filter);
            }
        }

        if (mPlaylistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.JalroVik.Audio160063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.JalroVik.Audio160063.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistReceiver =
                new Audio160063$PlaylistManagerReceiver(this);
            if (mPlaylistReceiver != null) {
                registerReceiver(mPlaylistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels the load task, unbinds both services and unregisters every receiver.
        // The cached title view and seek bar are dropped so they are looked up again.
        super.onStop();

        if (playlistExpandable &&
                !Audio160063_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (mLoadPlaylistTask != null) {
            mLoadPlaylistTask.cancel(true);
            mLoadPlaylistTask = null;
        }
        if (mServiceBound || mBindRequested) {
            unbindService(mConnection);
            unbindService(mCacheConnection);
            mServiceBound = false;
            mBindRequested = false;
        }
        if (mAudioServiceReceiver != null) {
            unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
        if (mPlaylistReceiver != null) {
            unregisterReceiver(mPlaylistReceiver);
            mPlaylistReceiver = null;
        }
        mTrackTitleView = null;
        mSeekBar = null;
        // Remove the progress indicator, if displayed.
        hidePlaylistProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = mAudioService;
    }

    private void loadPlaylist(long expirationMilliSecs) {
    	// Asks the manager to load the stored playlist no older than the given age; the outcome is
    	// handled by the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of the playlist
    	// receiver.
    	Intent loadIntent =
                new Intent("com.JalroVik.Audio160063.PlaylistManager.action.LOAD", null, this,
                		Audio160063_PlaylistManager.class);
        loadIntent.putExtra(
        		"com.JalroVik.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadIntent.putExtra(
        		"com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        expirationMilliSecs);
        startService(loadIntent);
    }

    void expandPlaylist() {
        Intent createPlaylistIntent =
                new Intent("com.JalroVik.Audio160063.PlaylistManager.action.EXPAND",
                		null, getApplicationContext(),
                		Audio160063_PlaylistManager.class);
        // A playlist with path, source and stored modes is placed in the manager's static slot
        // before the expand intent starts; the intent names the resource arrays to fill it from
        // and asks for a save afterwards. The spinner stays until PLAYLIST_EXPANDED or an
        // expansion error.
        Playlist playlist = new
                PlaylistExpander(this).setPath(
                        PLAYLIST_SOURCE).setSource(
                                PlaylistSource.AUTOMATIC).setPlayOrder(
                                		getShuffleMode()).setRepeatMode(getRepeatMode())
                                		.setOwner(getClass().getName()).build();
        if (playlist != null) {
        	Audio160063_PlaylistManager.setCurrentPlaylist(playlist);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio160063_track_files);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio160063_track_titles);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio160063_track_descriptions);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio160063_track_types);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
            createPlaylistIntent.putExtra(
            		"com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(createPlaylistIntent);
            showPlaylistProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // When no playlist could be built the toast explains it and the list is redrawn from
            // the current playlist.
            refreshList(getListView());
        }
    }

    void refreshList(ListView list) {
        if (list != null) {
            // Creates the adapter on first use, otherwise swaps the playlist into it, then
            // restores the list position saved by savePlaybackPosition, defaulting to the top.
            if (getListAdapter() == null) {
            	PlaylistAdapter adapter = new PlaylistAdapter(this,
            			mPlaylist,
                        R.layout.audio_list_row_audio160063);
                setListAdapter(adapter);
            } else {
            	PlaylistAdapter adapter = (PlaylistAdapter)
                		getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On a fresh start, once both playlist and service exist, index 0 is played when the
            // service is idle, or when it is paused on another playlist; freshStart is then
            // cleared so this happens at most once.
            if (freshStart && mPlaylist != null &&
                   mAudioService != null) {
                   boolean isSamePlaylist =
                       mPlaylist.matches(mAudioService.getPlaylist());
                   if (mAudioService.isIdle() ||
                           mAudioService.isPaused() && !isSamePlaylist) {
                    playTrack(0);
                   }
                   freshStart = false;
            }
        }
    }

    /**
     * Fills the track info dialog fields from a track and its stream
     * information.
     */
    void setTrackInfo(AudioItem track, StreamInfo streamInfo) {
        // StreamInfo.empty() is a marker compared by identity and treated like null.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            // The stream summary lists online status, current and unique listeners, peak and
            // maximum listeners, and bitrate, one per line.
            String newline = System.getProperty("line.separator");
            // A song title goes under the track title after a blank line, e.g. 'Station' and
            // 'Song' give 'Station', an empty line, then 'Song'.
            if (streamInfo.getSongTitle().length() > 0) {
                infoTitle = track.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                infoTitle = track.getTitle();
            }
            infoShoutcast = new StringBuilder()
                    .append(streamInfo.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            infoTitle = track.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so those dialog sections stay hidden
        // after this call.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = track.getDescription();
    }

    void showTrackInfo(AudioItem track, StreamInfo streamInfo) {
        // Clears the loader state and posts the dialog update to the main-thread handler.
        mInfoLoader = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            mHandler.post(
            		new TrackLoadRunnable2(this, track, streamInfo));
        }
    }

    /**
     * Returns whether the audio cache holds a file for the given URI.
     */
    boolean isCached(String uri) {
        // Checks the file path the cache reports for the URI; false without a bound cache or with
        // a null or empty URI.
        return mAudioCache != null && uri != null && uri.length() > 0
                && new File(mAudioCache.getFilePath(uri)).exists();
    }

    private void updateShuffleIcon(PlayOrder mode) {
           // Any order other than SHUFFLE shows the off icon.
           ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
           if (indicator != null) {
               switch (mode) {
                 case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
               }
           }
    }

    private void setShuffleMode(PlayOrder mode, String toastText) {
        // The order is applied to the activity's playlist and separately to the service's; the
        // service's playlist is shuffled again only when it does not match the activity's playlist
        // or there is none. The choice is then stored by enum name and the icon updated.
        if (mPlaylist != null) {
              mPlaylist.setPlayOrder(mode);
              if (mode == PlayOrder.SHUFFLE) {
               mPlaylist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (mAudioService != null) {
               currentPlaylist = mAudioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE &&
                    (mPlaylist != null ? !currentPlaylist.matches(mPlaylist) : true)) {
               currentPlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
           ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
           if (indicator != null) {
               switch (mode) {
                 case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
               }
           }
    }

    /**
     * Updates the shuffle and repeat indicators from the stored modes.
     */
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void setRepeatMode(RepeatMode mode, String toastText) {
        // Pushes the mode to the service and the playlist, updates the icon and stores the name
        // for getRepeatMode.
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
                showToast(toastText);
        }
    }

    void updatePlayButtons(boolean isPlaying) {
        // Pause shows only when playing and the service plays this playlist; otherwise play shows,
        // so at most one of the two is visible.
        boolean isCurrentPlaylist = isPlaying && isPlayingPlaylist();
        if (mPlayButton == null) {
               mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
               if (isCurrentPlaylist) {
                   mPlayButton.setVisibility(View.GONE);
               } else {
                   mPlayButton.setVisibility(View.VISIBLE);
               }
        }
        if (mPauseButton == null) {
               mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
               if (isCurrentPlaylist) {
                   mPauseButton.setVisibility(View.VISIBLE);
               } else {
                   mPauseButton.setVisibility(View.GONE);
               }
        }
    }

    boolean hasNewHtml(String url) {
        // A null URL always counts as not new.
        return url != null && ! url.equals(mLastBad7Html);
    }

    void playTrack(int position) {
        // Sets the index, gives the service this playlist and starts the play action for that
        // index; the list adapter must already exist because its item at the position is read.
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && mAudioService != null) {
            mAudioService.setPlaylist(mPlaylist);
            mAudioService.refresh();
            mAudioService.setAutoPlay(false);
            Intent startIntent = new Intent(
                    mAudioService.getPlayAction(), null, this, mAudioService.getClass());
            startIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", position);
            startService(startIntent);
            // Dropping the cached title view makes refreshPlaybackUi set the title from the
            // service again.
            mTrackTitleView = null;
            // If not yet bound, the same start intent is used to bind; otherwise the controls are
            // refreshed at once.
            if (!mServiceBound) { // Bind if not already bound.
                mBindRequested = true;
                bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    boolean isPlayingPlaylist() {
        // Only this check ties the activity's controls to the service; a different or missing
        // service playlist gives false.
        return mAudioService != null && mPlaylist != null &&
                mPlaylist.matches(mAudioService.getPlaylist());
    }

    RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        // The stored name wins, defaulting to OFF. valueOf never returns null, so the fallbacks
        // below run only when getSharedPreferences returns null; a stored name that is not a
        // constant throws.
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
           mode = RepeatMode.valueOf(
                   prefs.getString(PREF_REPEAT_MODE,
                           RepeatMode.OFF.name()));
        }

        if (mode == null) {
           if (mPlaylist != null) {
                mode = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                mode = mAudioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    PlayOrder getShuffleMode() {
        PlayOrder mode = null;

        // Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
        		Context.MODE_PRIVATE);
        if (prefs != null) {
           mode = PlayOrder.valueOf(
                   prefs.getString(PREF_SHUFFLE_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (mPlaylist != null) {
                   mode = mPlaylist.getPlayOrder();
               } else if (mAudioService != null) {
                   mode = mAudioService.getPlayOrder();
               } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    void setCurrentTime(String timeString) {
        // Views are looked up lazily and cached; a missing view makes the call do nothing.
        if (mCurrentTimeView == null) {
               mCurrentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (mCurrentTimeView != null) {
               mCurrentTimeView.setText(timeString);
        }
    }

    private void setTotalTime(String timeString) {
        if (mTotalTimeView == null) {
               mTotalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (mTotalTimeView != null) {
               mTotalTimeView.setText(timeString);
        }
    }

    void setTrackTitle(String title) {
        // mStatusText is updated even when there is no title view, so the text is still saved and
        // restored.
        mStatusText = title;
        if (mTrackTitleView == null) {
               mTrackTitleView = (TextView)  findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
               mTrackTitleView.setText(title);
        }
    }

    /**
     * Stops the elapsed-time blinking and shows the elapsed time.
     */
    void stopTimeBlink() {
        // Only stops the blink once the time view has been looked up, since the view is made
        // visible again.
        if (mTimeBlinker != null && mCurrentTimeView != null) {
            mTimeBlinker.stop();
            mCurrentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the elapsed-time blinking.
     */
    void startTimeBlink() {
        if (mTimeBlinker != null) {
            mTimeBlinker.start();
        }
    }

    /**
     * Moves the seek bar and the elapsed time back to the start.
     */
    void resetSeekBar() {
        // Rewinds the seek bar and elapsed time without touching the service.
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private boolean hasPhoneRadio() {
        boolean hasRadio;
        TelephonyManager phone = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE means none.
        if (phone == null ||
                phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasRadio = true;
        } else {
            hasRadio = false;
        }
        return hasRadio;
    }

    private void showToast(String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(text);
                mToast.show();
            }
        }
    }

    private void savePlaybackPosition() {
    	// Stores the first visible row and its top offset in pixels, plus the playlist's player
    	// state and current index, in the activity's private preferences; refreshList reads the
    	// first two.
    	int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (mPlaylist != null) {
                    editor.putString(
                            "playerState",
                            mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    private Intent createShareIntent() {
        String statusText = "";
        // Prefers the service's now-playing text plus its item's URI when shareable, then the
        // playlist's current item, and finally the app name.
        if (mAudioService != null && mAudioService.hasTrack()) {
            String trackTitle = mAudioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
            		!trackTitle.equals(getString(R.string.no_track))) {
                statusText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = mAudioService.getCurrentItem();
            if (track != null) {
                if (track.isUriShareable()) {
                    if (statusText.length() > 0) {
                        statusText += " ";
                    }
                    statusText += track.getUri();
                }
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            statusText = getNowPlayingText(mPlaylist.getCurrentItem());
        }
        if (statusText.length() == 0) {
            statusText = getString(R.string.listening_to,
                    UiHelper.getAppName(this, sTheme));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
        return shareIntent;
    }

    void showPlaylistProgress() {
        // If the refresh item does not exist yet the request is remembered, and
        // onCreateOptionsMenu shows the spinner once the item is there.
        if (mRefreshPlaylistAction != null) {
            mRefreshPlaylistAction.setActionView(
                    	R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenActionReady = false;
        } else { // Try to get the action button on the next pass.
            mStartProgressWhenActionReady = true;
        }
    }

    void hidePlaylistProgress() {
        if (mRefreshPlaylistAction != null) {
            // Clears any pending request as well, so a later menu creation does not show the
            // spinner.
            mRefreshPlaylistAction.setActionView(null);
        }
        mStartProgressWhenActionReady = false;
    }

    void refreshPlaybackUi() {
        // The seek bar is looked up anew each time, and is disabled unless the service plays this
        // playlist.
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            if (mAudioService == null ||
                    !isPlayingPlaylist()) {
                mSeekBar.setEnabled(false);
            } else {
                mSeekBar.setEnabled(true);
                if (mAudioService.hasTrack()) {
                    mSeekBar.setMax(mAudioService.getDuration());
                    if (mTrackTitleView == null) {
                        setTrackTitle(mAudioService.getNowPlayingText());
                    }
                    int position = mAudioService.getPosition();
                    // A position or duration of -1 shows 0:00.
                    if (position != -1) {
                        mSeekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        mSeekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = mAudioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (mAudioService.isPlaying()) {
                        // The progress runnable is scheduled one second later only while the
                        // service is playing.
                        mSeekBar.postDelayed(mUpdateProgress, 1000);
                    }
                } else {
                    mSeekBar.setProgress(0);
                }
                mSeekBar.setOnSeekBarChangeListener(
                		new SeekBarListenerAlt(this));
                // Play and pause visibility follow the service's playing state.
                updatePlayButtons(mAudioService.isPlaying());
            }
        }
    }

    void savePlaylist() {
    	// The playlist goes into the manager's static slot before the save intent starts, since
    	// the intent names only the file.
    	Intent saveIntent =
    			new Intent("com.JalroVik.Audio160063.PlaylistManager.action.SAVE",
                		null, this,
                		Audio160063_PlaylistManager.class);
        saveIntent.putExtra(
        		"com.JalroVik.PlaylistManager.extra.FILENAME",
        		PLAYLIST_FILENAME);

        Audio160063_PlaylistManager.setCurrentPlaylist(mPlaylist);

        startService(saveIntent);
    }

    void syncPlaylist(Playlist playlist) {
        // Hands the given playlist to the service. If the service holds a different playlist
        // object that does not match, it returns without any change. Otherwise the service's
        // current track is located in the given playlist and its index and the player state are
        // copied over.
        if (mAudioService != null && playlist != null) {
        	Playlist p = mAudioService.getPlaylist();
            if (p != null) {
                Playlist.resetCache();
                if (p != mPlaylist) {
                    if (p.matches(playlist)) {
                        // The service plays an equivalent playlist; carry its
                        // current track over to the given playlist.
                        int index = p.getCurrentIndex();
                        // The service's index is used only if it points at the item actually
                        // playing; otherwise the item is looked up by identity, then by URI.
                        // Example: index 3 holding a different item triggers the lookup, and -1
                        // from both leaves the current index unchanged.
                        if (index == -1 ||
                                !AudioItem.isSame(p.getItem(index), mAudioService.getCurrentItem())) {
                            AudioItem track = mAudioService.getCurrentItem();
                            if (track != null) {
                                index = playlist.indexOf(track);
                                if (index == -1) {
                                    index = playlist.indexOfUri(track.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }
                        if (playlist.isValidIndex(index)) {
                            playlist.setCurrentIndex(index);
                        }
                    } else {
                        return;
                    }
                }
                playlist.setPlayerState(mAudioService.getState());
            }
            mAudioService.setPlaylist(playlist);
            mAudioService.refresh();
        }
    }

}
