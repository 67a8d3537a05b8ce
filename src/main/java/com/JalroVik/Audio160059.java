/*
 * A list screen for one fixed playlist. The screen builds the playlist from resource arrays or
 * loads it from a JSON file through a playlist manager service, shows it in a list, and drives a
 * bound AudioService by starting it with play, pause, stop, previous and next actions. onStart
 * binds the audio and cache services and registers three broadcast receivers, which write back
 * into package-private fields such as seekBar, statusText and playlist; onStop saves the playlist,
 * unbinds the services and unregisters the receivers. The shuffle and repeat modes live in shared
 * preferences and are pushed into the local and service playlists. Context menus and dialogs cover
 * ringtones, sharing, caching and track info fetched by background tasks.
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
import android.content.res.Resources;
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
 * onCreate registers this class as the click listener for the play, pause, prev, next, shuffle and
 * repeat controls, so all of them are handled in onClick.
 */
public class Audio160059 extends SherlockListActivity implements View.OnClickListener {

  private Audio160059$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Shared by all instances; onCreate asks it whether the action bar's home icon should act as up.
   */
  private static HomeAsUpHelper               sThemeProvider    = new HomeAsUpHelper();

  private static boolean                      sLoggingEnabled   = true;

  CacheRefreshAsyncTask                       trackInfoTask;

  private View                                trackInfoView;

  /**
   * Scroll offset of the track info dialog. onSaveInstanceState saves it only while the dialog is
   * showing, and onCreate reads it back with a default of 0.
   */
  int                                         trackInfoScrollY;

  /**
   * Text for the track info dialog. applyTrackInfo fills these fields, onPrepareDialog shows them,
   * and the saved state bundle carries them across recreation.
   */
  String                                      trackInfoTitle;
  String                                      trackInfoAlbum;
  String                                      trackInfoArtist;
  String                                      trackInfoYear;
  String                                      trackInfoShoutcast;
  String                                      trackInfoDescription;
  /**
   * The item whose info dialog 3 is fetching. It is non-null while a fetch is pending,
   * postTrackInfo and onDestroy clear it, and it is saved under GettingTrackInfo.
   */
  AudioItem                                   pendingTrackItem;
  /**
   * The running info fetch task, so that onDestroy can cancel it.
   */
  InfoLoadTask                                trackInfoLoader;
  /**
   * differsFromLastHtml compares stream URIs with this value, and a live stream whose URI equals
   * it gets StreamInfo.empty() instead of an HTTP fetch. Because the field is volatile, a write
   * from another thread is visible to the UI thread.
   */
  volatile String                             lastBad7Html;

  /**
   * True when the resource arrays allow the playlist to be expanded and saved as a file. It
   * decides whether onCreate loads the file, whether onStop saves it and whether onRestart reloads
   * it.
   */
  private boolean                             playlistExpandable;
  /**
   * Set only on a fresh create. The first bindPlaylistAdapter call that finds both a playlist and
   * a service may start track 0, and then clears the flag.
   */
  boolean                                     initialSyncPending;

  private boolean                             retainingConfig;

  /**
   * List scroll state from the saved bundle, held from onRestoreInstanceState until onResume
   * applies it.
   */
  private Parcelable                          savedListState;

  /**
   * The refresh menu item, non-null only after onCreateOptionsMenu has kept it. progressPending
   * remembers a spinner request made before the item exists, so the spinner can be shown when the
   * menu is built.
   */
  private MenuItem                            refreshMenuItem;
  private boolean                             progressPending;
  /**
   * Whether the options menu keeps its refresh item. It is set when the playlist is expandable and
   * survives recreation in the bundle.
   */
  private boolean                             needRefreshAction;

  boolean                                     showingTrackInfo;

  /**
   * Added to list positions in the context menu and list clicks to turn them into playlist
   * indexes.
   */
  private int                                 listOffset;

  /**
   * The playlist shown in the list. It may be the same object as the service's playlist, or only
   * match it through matches().
   */
  Playlist                                    playlist;

  InfoLoadTask                            playlistLoadTask;

  SeekBar                                     seekBar;
  TextView                                    timeCurrentView;
  private TextView                            timeTotalView;
  private TextView                            trackTitleView;

  private ImageView                           backgroundImage;
  private ImageButton                         playButton;
  private ImageButton                         pauseButton;

  /**
   * The last text passed to setTrackTitle. The receivers compare it with no_track, and it is saved
   * for recreation.
   */
  String                                      statusText;

  /**
   * The bound playback service, or null. onDestroy clears it, and almost every control checks it
   * before use.
   */
  AudioService                                audioService;
  private Audio160059$AudioServiceReceiver    audioServiceReceiver;

  boolean                                     playlistChanged;

  AudioCacheService                           audioCacheService;

  private Audio160059$SetRingtoneReceiver     setRingtoneReceiver;

  /**
   * -1 means the theme is not resolved yet; onCreate fills it in from UiHelper.getThemeId.
   */
  int                                         themeId           = -1;
  private PlayerType                          streamType        = PlayerType.STREAM;

  private Toast                               toast             = null;
  /**
   * serviceBindRequested stops onStart and playTrackAt from binding again while a bind is pending.
   * onStop unbinds when either flag is set and then clears both.
   */
  boolean                                     serviceBound      = false;
  private boolean                             serviceBindRequested = false;
  /**
   * The context menu adds the ringtone, notification and alarm entries only when these flags are
   * set. As initialised, they are off and sharing is on.
   */
  private boolean                             ringtoneAllowed   = false;
  private boolean                             notificationAllowed = false;
  private boolean                             alarmAllowed      = false;
  private boolean                             shareAllowed      = true;
  private boolean                             shareActionEnabled = true;

  boolean                                     timeShown     = false;

  /**
   * Created while the activity is constructed, so it posts to the UI thread; track info results
   * reach the views through it.
   */
  private final Handler                       uiHandler         = new Handler();

  private int                                 displayRotation   = -1;

  private ServiceConnection                   audioServiceConnection = new PlaybackServiceConnection3(this);

  private ServiceConnection                   cacheServiceConnection = new CacheServiceConnection5(this);

  /**
   * Blinks the current-time label while paused. The Paused state starts it, and the Preparing,
   * Stopped and Playing states stop it.
   */
  AutoHideTimer                               timeBlinker = new AutoHideTimer(new BlinkIndicatorRunnable(this));

  /**
   * refreshSeekBar posts this on the seek bar one second later while the service is playing, so
   * the position keeps moving.
   */
  Runnable                                    seekUpdater       = new ProgressUpdateRunnable3(this);

  /**
   * Builds the "listening to" text from the item's title, artist, album, year
   * and, where wanted, its URI. It is used as share text.
   */
  private String buildNowPlayingText(AudioItem item) {
    // Without an item the text is empty, but it still goes through the listening_to format below.
    String ret = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        ret = title;

        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();

        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        // Each missing part is skipped together with its comma. Example: title "Song", artist "A",
        // no album and year "1999" give "Song (A, 1999)"; album and year alone give "Song (B,
        // 1999)".
        if (hasArtist || hasAlbum || hasYear) {
          ret += " (";
          if (hasArtist) {
            ret += artist;
            if (hasAlbum) {
              ret += ", " + album;
            }
            if (hasYear) {
              ret += ", " + year;
            }
          } else if (hasAlbum) {
            ret += album;
            if (hasYear) {
              ret += ", " + year;
            }
          } else if (hasYear) {
            ret += year;
          }
          ret += ")";
        }
        // A shareable URI is added after a space. Example: "Song (A, 1999) " followed by the URI.
        if (item.isUriShareable()) {
          if (ret.length() > 0) {
            ret += " ";
          }
          ret += item.getUri();
        }
      } else {
        // Without a title, fall back to the URI
        String url = item.getUri();
        if (url != null && url.length() > 0) {
          ret = item.getUri();
        }
      }
    }
    // Every result, even an empty one, goes through the listening_to format string.
    ret = getString(R.string.listening_to, ret);
    return ret;
  }

  /**
   * Asks SetRingtoneService to set the track at the given index as a
   * ringtone, notification sound or alarm sound.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType) {
    // Storage must be mounted before anything else is checked. Every failure ends in a long toast,
    // and most of them name the sound type.
    String status = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(status)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        }
        if (item != null) {
          // Live streams are refused, and the toast names the sound type that was asked for.
          if (item.getType().isLiveStream()) {
            String type = getRingtoneTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
          } else {
            // Ringtones can't be set on devices without telephony
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              // The service gets the item, the playlist folder and the type. The receiver
              // registered in onStart listens for its RINGTONE_SET and ERROR results.
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String type = getRingtoneTypeLabel(ringtoneType);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load Audio160059_playlist.json. maxAge, in milliseconds, caps how
   * old the file may be, and onCreate passes 0 when it needs a fresh file. PlaylistManagerReceiver
   * handles the LOADED and NOT_LOADED results.
   */
  private void loadPlaylistFile(long maxAge) {
    Intent intent = new Intent("com.JalroVik.Audio160059.PlaylistManager.action.LOAD", null, this,
        Audio160059_PlaylistManager.class);
    intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160059_playlist.json");
    intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
   * position that saveListPosition stored. A null list view skips everything, including the
   * initial play.
   */
  void bindPlaylistAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160059));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // listIndex and listTop come from the activity's private preferences, written by
      // saveListPosition. The defaults of 0 put the list at its top.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // Only on a fresh create: if the service is idle, or paused on a playlist that does not
      // match, track 0 is started so the screen plays its own list. A service that is already
      // playing is left alone.
      if (initialSyncPending && playlist != null && audioService != null) {
        Playlist svcPlaylist = audioService.getPlaylist();
        boolean playlistRunning = playlist.matches(svcPlaylist);
        if (audioService.isIdle() || (audioService.isPaused() && !playlistRunning)) {
          playTrackAt(0);
        }
        initialSyncPending = false;
      }
    }
  }

  /**
   * Fills the track info fields from the item and, for streams, from the
   * stream metadata.
   */
  void applyTrackInfo(AudioItem item, StreamInfo info) {
    // Compared by reference with StreamInfo.empty(). That is the value postTrackInfo receives
    // for a stream whose URI equals lastBad7Html, and it takes the plain-title branch.
    if (info != null && info != StreamInfo.empty()) {
      // Example: item title "Radio" and song title "Tune" give "Radio", a blank line, then "Tune".
      // An empty song title leaves just "Radio".
      String newline = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Builds five lines: online or offline (any non-zero getStreamStatus counts as online),
      // current and unique listeners, peak listeners, maximum listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
          .append(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(newline)
          .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
              Integer.valueOf(info.getUniqueListeners()))).append(newline)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
          .append(newline)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
          .append(newline)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
          .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked here, so onPrepareDialog hides their rows for info
    // set through this method.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the pending request and posts the result to the UI thread so the
   * track info can be shown.
   */
  void postTrackInfo(AudioItem item, StreamInfo info) {
    // Clearing these first marks the fetch as finished, so onSaveInstanceState stops saving the
    // item and onDestroy has no task left to cancel.
    trackInfoLoader = null;
    pendingTrackItem = null;
    if (uiHandler != null) {
      // PrepareTrackRunnable runs on the UI thread, where the dialog and views may be changed.
      uiHandler.post(new PrepareTrackRunnable(this, item, info));
    }
  }

  /**
   * SEQUENTIAL, and any value other than SHUFFLE, shows the off icon. Nothing happens when the
   * indicator view is missing.
   */
  void updateShuffleIndicator(PlayOrder mode) {
    ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
    if (iv != null) {
      Resources res = getResources();
      switch (mode) {
      case SEQUENTIAL:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Applies the order to the local and service playlists, updates the icon, stores it under
   * PLAYLIST_MODE, and shows a toast only for a non-empty message.
   */
  private void setPlaylistMode(PlayOrder mode, String toastMessage) {
    // Save to playlist copies
    if (playlist != null) {
      // The order is set before shuffle() runs, and only SHUFFLE triggers a shuffle; switching
      // back to SEQUENTIAL does not reshuffle.
      playlist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist svcPlaylist = null;
    if (audioService != null) {
      svcPlaylist = audioService.getPlaylist();
    }
    if (svcPlaylist != null) {
      svcPlaylist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        // Only if service playlist is not a copy
        if (playlist == null || !svcPlaylist.matches(playlist)) {
          svcPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);

    // Persist preference across songs/sessions
    SharedPreferences appState = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
    if (appState != null) {
      SharedPreferences.Editor editor = appState.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so the new mode is stored before the toast appears.
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  void updateRepeatIndicator(RepeatMode mode) {
    ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
    if (iv != null) {
      Resources res = getResources();
      switch (mode) {
      case OFF:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        iv.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Unlike the shuffle setter, the service is told through its own setRepeatMode rather than
   * through its playlist, and the local playlist is updated too.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    // Store the value as the default for the service
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    // Update the local playlist
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);

    // Persist preference across songs/sessions
    SharedPreferences appState = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
    if (appState != null) {
      SharedPreferences.Editor editor = appState.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Shows either the {@link #playButton} or the {@link #pauseButton}, depending
   * on whether this playlist is playing.
   */
  void updatePlayPauseButtons(boolean isPlaying) {

    // The playing state only counts when this screen's playlist is the one in the service;
    // otherwise the play button is shown. The button references are looked up lazily, and exactly
    // one of the two found buttons ends up visible.
    if (isPlaying && isPlayingPlaylist()) {
      isPlaying = true;
    } else {
      isPlaying = false;
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns true if the audio cache service has a cached file for the URI.
   */
  boolean isCached(String uri) {
    // A null or empty URI returns false without asking the cache service. Otherwise the result
    // says whether a file exists at the path the cache service gives for that URI.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  boolean differsFromLastHtml(String s) {
    // A null URI counts as not differing, so onPrepareDialog gives such a stream
    // StreamInfo.empty() without a fetch.
    boolean differ = (s != null && ! s.equals(lastBad7Html));
    return differ;
  }

  /**
   * Selects the index locally, hands the whole playlist to the service, and starts the service's
   * play action with that TRACK_INDEX. The item is read through the list adapter, so the index
   * must be a valid adapter position.
   */
  void playTrackAt(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(index);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        startIntent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
        startService(startIntent);
        // Dropping trackTitleView makes refreshSeekBar see null and reset the title from the
        // service's now-playing text.
        trackTitleView = null;
        // Until the service is marked bound, a bind is requested with the same intent; once it is
        // bound, the seek bar is refreshed straight away.
        if (!serviceBound) {
          serviceBindRequested = true;
          bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
          refreshSeekBar();
        }
      }
    }
  }

  /**
   * Hands a newly loaded playlist to the audio service, keeping the service's
   * current track selected when the playlists match.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    // Keeps the service's position when it moves to a reloaded copy of the same list. Example: if
    // the service playlist's index 3 holds the playing item, the new list's index becomes 3. If
    // index 3 no longer holds it, the item is looked up in the new list first by item and then by
    // URI. A miss (-1) leaves the new list's index untouched.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.resetCache();
        // A service playlist that is the local one skips the index matching entirely.
        if (servicePlaylist != playlist) {
          if (!servicePlaylist.matches(newPlaylist)) {
            // A service holding a playlist that does not match is left as it is; the method
            // returns before setPlaylist.
            return;
          }
          int trackNumber = servicePlaylist.getCurrentIndex();
          if (trackNumber == -1
              || !AudioItem.isSame(servicePlaylist.getItem(trackNumber), audioService.getCurrentItem())) {
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
              trackNumber = newPlaylist.indexOf(currentTrack);
              if (trackNumber == -1) {
                // Try to find the track by URI
                trackNumber = newPlaylist.indexOfUri(currentTrack.getUri());
              }
            } else {
              trackNumber = -1;
            }
          }
          if (newPlaylist.isValidIndex(trackNumber)) {
            newPlaylist.setCurrentIndex(trackNumber);
          }
        }
        // The new list takes the service's player state.
        newPlaylist.setPlayerState(audioService.getState());
      }
      // This is also reached when the service has no playlist, which then receives the new one
      // directly.
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * One Toast object is reused through setText, so repeated shuffle and repeat taps replace the
   * shown text. Null or empty messages show nothing.
   */
  private void showToast(String message) {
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

  /**
   * Returns the label for the given ringtone type (e.g., "Ringtone",
   * "Notification Sound", etc.).
   */
  private String getRingtoneTypeLabel(int ringtoneType) {
    String ret = null;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      ret = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      ret = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      ret = getString(R.string.alarm_sound);
      break;
    default:
      // Only the three RingtoneManager types are accepted; any other value throws, which also
      // applies to the toasts in setAsRingtone that call this method.
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return ret;
  }

  /**
   * The view is looked up lazily, and a missing view makes the call a no-op.
   */
  private void setTotalTimeText(String elapsed) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(elapsed);
    }
  }

  /**
   * Shares the same lazy lookup; the receivers call this often, so the view is looked up only
   * once.
   */
  final void setCurrentTimeText(String elapsed) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(elapsed);
    }
  }

  /**
   * Puts a newly built playlist in the manager's static slot, then asks the manager service to
   * fill it from the four resource arrays and save it to the same JSON file that loadPlaylistFile
   * reads. The refresh spinner stays on until a receiver hides it.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.JalroVik.Audio160059.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio160059_PlaylistManager.class);
    Playlist playlist = new PlaylistExpander(this).setPath("Audio160059/playlist_630410_620729_160059")
        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName()).build();
    if (playlist != null) {
      Audio160059_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160059_track_files);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160059_track_titles);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio160059_track_descriptions);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160059_track_types);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160059_playlist.json");
      intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // Show the progress indicator
      showRefreshProgress();
    } else {
      // When no playlist can be built, a toast is shown and the list is bound to whatever playlist
      // is already held.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindPlaylistAdapter(getListView());
    }
  }

  /**
   * The text is stored before the view is touched, so statusText is right even when the view is
   * missing.
   */
  final void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Preferences win: the stored REPEAT_MODE name, or OFF when none is stored. The playlist and
   * service fallbacks are reached only when no preferences object comes back.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode ret = null;
    SharedPreferences appState = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
    if (appState != null) {
      ret = RepeatMode.valueOf(appState.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (ret == null) {
      if (playlist != null) {
        ret = playlist.getRepeatMode();
      } else if (audioService != null) {
        ret = audioService.getRepeatMode();
      } else {
        ret = RepeatMode.OFF;
      }
    }
    return ret;
  }

  /**
   * Works like getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default.
   */
  final PlayOrder getPlaylistMode() {
    PlayOrder ret = null;
    SharedPreferences appState = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
    if (appState != null) {
      ret = PlayOrder.valueOf(appState.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (ret == null) {
      if (playlist != null) {
        ret = playlist.getPlayOrder();
      } else if (audioService != null) {
        ret = audioService.getPlayOrder();
      } else {
        ret = PlayOrder.SEQUENTIAL;
      }
    }
    return ret;
  }

  /**
   * top is the first visible row's pixel offset from the list top, or 0 for an empty list. The
   * values go to the activity's private preferences, which are separate from the
   * "com.JalroVik.AudioActivity" file that holds the modes.
   */
  private void saveListPosition() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null) ? 0 : view.getTop();

    // The activity's own private preferences, which bindPlaylistAdapter reads listIndex and
    // listTop from.
    SharedPreferences appState = getPreferences(MODE_PRIVATE);
    if (appState != null) {
      SharedPreferences.Editor editor = appState.edit();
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
   * True only when the service exists and holds a playlist that matches this one, by matches()
   * rather than identity. Most receiver and control updates depend on this check.
   */
  final boolean isPlayingPlaylist() {
    return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
  }

  private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as no
    // phone.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Creates the share Intent describing what is playing or was last
   * selected.
   */
  private Intent createShareIntent() {
    // Uses the service's now-playing text plus a shareable URI first, then the playlist's current
    // item, and then the app name.
    String description = "";
    if (audioService != null && audioService.hasTrack()) {
      // Current track
      String nowPlaying = audioService.getNowPlayingText();
      // The no_track text means nothing real is playing, so it is never shared.
      if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
        description = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem track = audioService.getCurrentItem();
      if (track != null && track.isUriShareable()) {
        if (description.length() > 0) {
          description += " ";
        }
        description += track.getUri();
      }
    } else {
      if (playlist != null) {
        int trackNumber = playlist.getCurrentIndex();
        if (trackNumber != -1) {
          // Last playing track
          description = buildNowPlayingText(playlist.getCurrentItem());
        }
      }
    }
    if (description.length() == 0) {
      // Nothing currently playing or selected
      description = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
    }
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, description);
    return intent;
  }

  /**
   * Before onCreateOptionsMenu has set refreshMenuItem, the request is only remembered in
   * progressPending.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /**
   * Clearing progressPending even without a menu item stops a later menu creation from starting
   * the spinner again.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Initializes the seek bar and the time labels from the audio service and
   * starts {@link #seekUpdater} while playing.
   */
  final void refreshSeekBar() {
    // Always looked up again, because onStop clears seekBar.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingPlaylist()) {
        // Initialize the current seek position and maximum
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          // The service's duration becomes the bar's maximum, and the positions from
          // POSITION_CHANGED are then used directly as progress.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          // Initialize the position
          int pos = audioService.getPosition();
          // -1 means the service has no position yet, so the bar shows 0 and the label reads 0:00.
          // A duration of -1 is handled the same way below.
          if (pos != -1) {
            seekBar.setProgress(pos);
            setCurrentTimeText(TimeFormatter.format(pos));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int total = audioService.getDuration();
          if (total != -1) {
            setTotalTimeText(TimeFormatter.format(total));
          } else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // Keep the position updated while playing
            seekBar.postDelayed(seekUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is set on each refresh and replaces the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false); // "Grey out" the "disabled" seek bar
      }
    }
  }

  /**
   * Asks the playlist manager to save the playlist to
   * "Audio160059_playlist.json".
   */
  final void savePlaylistFile() {
    Intent intent = new Intent("com.JalroVik.Audio160059.PlaylistManager.action.SAVE", null, this,
        Audio160059_PlaylistManager.class);
    intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160059_playlist.json");
    // The playlist reaches the manager through its static slot, set before the save request
    // starts, not through the intent.
    Audio160059_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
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
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          // Begin playing the selected item
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Resumes at the playlist's current index, or 0 without a playlist. The local playlist
          // is handed to the service first.
          intent.putExtra("com.JalroVik.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
          intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // When the service holds another playlist, or none, prev and next only move the local
        // selection and redraw the rows, without playing.
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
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
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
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
      } else if (id == R.id.indicator_shuffle_box) { // Toggle playlist shuffle mode
        PlayOrder mode = getPlaylistMode();
        // Any order other than SEQUENTIAL counts as shuffled, so tapping turns shuffle off.
        if (mode == PlayOrder.SEQUENTIAL) {
          setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) { // Cycle through repeat modes
        RepeatMode mode = getRepeatMode();
        // Example: OFF goes to ONE_TRACK, then to ALL_TRACKS, then back to OFF, each time with a
        // toast.
        switch (mode) {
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

  /**
   * Item ids are list positions; {@link #listOffset} turns them into playlist
   * indexes. The group id selects the action.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem aItem) {
    boolean handled = false;
    int index = aItem.getItemId();
    // An id of -1 goes to the superclass unchanged.
    if (index == -1) {
      return super.onContextItemSelected(aItem);
    } else {
      index += listOffset;
    }
    switch (aItem.getGroupId()) {
    case 1: // Set as ringtone
      // Each action runs only when its flag allows it, but the item is reported as handled either
      // way.
      if (ringtoneAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
      }
      handled = true;
      break;
    case 2: // Set as notification sound
      if (notificationAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
      }
      handled = true;
      break;
    case 3: // Set as alarm sound
      if (alarmAllowed) {
        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
      }
      handled = true;
      break;
    case 4: // Share
      if (shareAllowed) {
        // Create the intent based on the index parameter
        Intent intent = null;
        if (playlist != null) {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            String description = buildNowPlayingText(item);
            if (description.length() == 0) {
              description = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
            }
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, description);
          } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if (intent != null) {
          startActivity(intent);
        }
      }
      handled = true;
      break;
    case 6: // Track info
      if (playlist != null) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          item.getType().isLiveStream();
          // Save to member so the associated track can be gotten asynchronously
          pendingTrackItem = item;
          // Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
          // pendingTrackItem.
          showDialog(3);
        }
      }
      handled = true;
      break;
    case 11: // Download and play
      if (playlist != null) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          // Only cacheable items that are not live streams are downloaded. The bound cache service
          // is used when there is one; otherwise a DOWNLOAD intent with AUTOPLAY true is started.
          // Group 12 does the same with autoplay off.
          if (item.isCacheable() && !item.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.downloadItem(item.getUri(), false, true);
            } else {
              Intent intent2 = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                  AudioCacheService.class);
              intent2.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
              intent2.putExtra("com.JalroVik.extra.AUTOPLAY", true);
              startService(intent2);
            }
          }
        }
      }
      handled = true;
      break;
    case 12: // Download only
      if (playlist != null) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          if (item.isCacheable() && !item.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.downloadItem(item.getUri(), false, false);
            } else {
              Intent intent2 = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                  AudioCacheService.class);
              intent2.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
              intent2.putExtra("com.JalroVik.extra.AUTOPLAY", false);
              startService(intent2);
            }
          }
        }
      }
      handled = true;
      break;
    case 13: // Cancel download
      // Cancelling needs the bound cache service; without it, nothing happens.
      if (playlist != null && audioCacheService != null) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          audioCacheService.cancelDownload(item.getUri());
        }
      }
      handled = true;
      break;
    // Groups 14 and 15 both start the chosen track.
    case 14:
      playTrackAt(index);
      handled = true;
      break;
    case 15:
      playTrackAt(index);
      handled = true;
      break;
    case 16: // Pause
      if (audioService != null && playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // Acts only on the track the service is on in a matching playlist; other rows are ignored.
        if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
          audioService.refresh();
          audioService.setAutoPlay(false);
          Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent2);
        }
      }
      handled = true;
      break;
    case 17: // Stop
      if (audioService != null && playlist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
          audioService.refresh();
          audioService.setAutoPlay(false);
          Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent2);
        }
      }
      handled = true;
      break;
    case 18: // Reset track position
      // On the service's current track, playback seeks to 0 and the cached progress is reset. On
      // any other row, only the cached progress is reset, which needs the cache service. The rows
      // are redrawn only when something was reset.
      if (audioService != null && playlist != null) {
        boolean advanceItem = false;
        Playlist servicePlaylist = audioService.getPlaylist();
        if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
          audioService.refresh();
          audioService.setAutoPlay(false);
          audioService.seekTo(0);
          if (audioCacheService != null) {
            // The cache progress is keyed by the item URI, as in the cache tasks.
            audioCacheService.setProgress(playlist.getItemUri(index), 0);
          }
          advanceItem = true;
        } else {
          if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItemUri(index), 0);
            advanceItem = true;
          }
        }
        if (advanceItem) {
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      handled = true;
      break;
    case 19: // Delete from cache
      // Like the download groups, this uses the bound cache service when there is one, or
      // otherwise a DELETE intent.
      if (playlist != null) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
          if (audioCacheService != null) {
            audioCacheService.deleteItem(item.getUri());
          } else {
            Intent intent2 = new Intent("com.JalroVik.AudioCache.action.DELETE", null, getApplicationContext(),
                AudioCacheService.class);
            intent2.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
            startService(intent2);
          }
        }
      }
      handled = true;
      break;
    default:
      handled = super.onContextItemSelected(aItem);
      break;
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The control layout is inflated into the stub; when inflation gives no view, the stub is
    // hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(-1);
      View view = stub.inflate();
      if (view == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView tv = (TextView) view.findViewById(R.id.track_title);
        if (tv != null) {
          try {
            // If ColorParser rejects the colour, the title keeps its default colour.
            tv.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException ex) {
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
    ImageButton ib = (ImageButton) findViewById(R.id.prev);
    if (ib != null)
      ib.setOnClickListener(this);
    ib = (ImageButton) findViewById(R.id.next);
    if (ib != null)
      ib.setOnClickListener(this);

    View v = findViewById(R.id.indicator_shuffle_box);
    if (v != null)
      v.setOnClickListener(this);
    v = findViewById(R.id.indicator_repeat_box);
    if (v != null)
      v.setOnClickListener(this);

    // -1 triggers the theme lookup, so an already set themeId is kept.
    if (themeId == -1)
      themeId = UiHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar, false, sThemeProvider.shouldUseHomeAsUp(this, "list"));
      UiHelper.applyTheme(this, actionBar, themeId);
    }

    ListView lv = getListView();
    registerForContextMenu(lv);
    v = findViewById(R.id.background_frosting);
    if (v != null) {
      // An ARGB colour with alpha 0x7f, roughly half opaque.
      v.setBackgroundColor(0x7f333333);
    }

    boolean trackInfoAvailable = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      String logMessage = "got mLastBad7Html: " + lastBad7Html;
      pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // Track info counts as available when a fetch was pending or the dialog was showing. This
      // forces maxAge to 0 below.
      trackInfoAvailable = pendingTrackItem != null ? true : showingTrackInfo;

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

      // Indicates if there was an action in progress
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      // Indicates whether it's possible to refresh the playlist
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      // Re-state whether or not the playlist can be refreshed
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a brand-new activity, with no saved bundle, may start playback when the adapter is
    // first bound.
    initialSyncPending = (savedInstanceState == null);
    // While the manager is already loading or expanding, no new request is made; only the flags
    // and the spinner are restored.
    if (!Audio160059_PlaylistManager.isLoadingOrExpanding(this)) {
      // Check if the playlist can be updated
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio160059_track_types,
          R.array.Audio160059_track_files);
      if (playlistExpandable) {
        // Load the saved playlist; a fresh file is required while track info is
        // being shown or fetched, otherwise one up to a day old is accepted
        needRefreshAction = true;
        // Example: 60*60*24*1000 = 86,400,000 ms, which is one day.
        long maxAge = (showingTrackInfo || trackInfoAvailable) ? 0 : 60 * 60 * 24 * 1000;
        loadPlaylistFile(maxAge);
      } else {
        // Otherwise, load the playlist from the array in the resource file
        playlist = new PlaylistExpander(this).setPath("Audio160059/playlist_630410_620729_160059")
            .setResources(this, R.array.Audio160059_track_files, R.array.Audio160059_track_titles,
                R.array.Audio160059_track_descriptions, R.array.Audio160059_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        // A playlist built from resources can be bound straight away, with no broadcast to wait
        // for.
        bindPlaylistAdapter(lv);
      }
    } else {
      if (savedInstanceState == null) {
        // Set if the playlist file can be saved and restored
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio160059_track_types,
            R.array.Audio160059_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio160059_PlaylistManager.isExpanding(this)) {
        // A playlist refresh was in progress; restart the progress indicator
        showRefreshProgress();
      }
    }

    // While this screen is in front, the hardware volume keys change the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    ActivityHelper.init(this);

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo aMenuInfo;
    aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Menu item ids carry the list position, not the playlist index, and onContextItemSelected
    // adds listOffset again.
    int index = aMenuInfo.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // The track info entry is added only for a real item, under group 6.
        menu.add(6, aMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry also needs a phone; the notification and alarm entries do not.
      if (ringtoneAllowed && hasTelephony()) {
        menu.add(1, aMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, aMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, aMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, aMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    // Dialog ids: 0 is the about dialog, 2 is the track info view and 3 is the progress dialog
    // shown while fetching.
    case 0:
      dialog = AboutDialogFactory.createAboutDialog(this);
      break;
    case 2: // Track info
      LayoutInflater factory = LayoutInflater.from(this);
      // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its text
      // views and its scroll view.
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new ResetFlagOnOkListener(this))
          .setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
      break;
    case 3: // Getting track info
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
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

    if (shareActionEnabled) {
      // Set up share action provider
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          // The share intent is built when the menu is created, so it describes the track playing
          // at that moment.
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      // Set a reference so showing the progress spinner is possible
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        // If an operation was in progress before re-creating the activity,
        // restart the progress indicator.
        showRefreshProgress();
      }
    } else {
      // Without a refresh action, the item is removed and the reference dropped, so
      // showRefreshProgress falls back to the pending flag.
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService thisAudioService = audioService;

    // A running track info fetch is cancelled, and pendingTrackItem is cleared with it.
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }

    pendingTrackItem = null;
    audioService = null;

    // Release the background image
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Positions are shifted by listOffset, and negative results are ignored.
    int index = position + listOffset;
    if (index >= 0) {
      playTrackAt(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before the refresh, so bindPlaylistAdapter can restore it on
      // the rebuilt list.
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      Intent send = createShareIntent();
      startActivity(send);
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      // The shuffle items change the mode without a toast and leave handled false, so UiHelper and
      // the superclass still see them.
      setPlaylistMode(PlayOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlayOrder.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // Requires a playlist
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      // Requires a playlist
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      // Requires a playlist
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService thisAudioService = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    }
    // Unhandled items go to UiHelper first and then to the superclass.
    if (!handled) {
      handled = UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // The list position is saved on every pause, so bindPlaylistAdapter can restore it later.
    saveListPosition();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      // Each optional field (artist, album, year, trackInfoShoutcast and description) shows its
      // heading, line and text only when it is non-empty; otherwise all three are set to GONE.
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          // Title
          TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (v != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              v.setText(trackInfoTitle);
            } else {
              v.setText(getString(R.string.track_has_no_title));
            }
          }
          // Artist
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          v = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (v != null) {
              v.setText(trackInfoArtist);
              v.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (v != null) {
              v.setVisibility(View.GONE);
            }
          }
          // Album
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          v = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (v != null) {
              v.setText(trackInfoAlbum);
              v.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (v != null) {
              v.setVisibility(View.GONE);
            }
          }
          // Year
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          v = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (v != null) {
              v.setText(trackInfoYear);
              v.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (v != null) {
              v.setVisibility(View.GONE);
            }
          }
          // Shoutcast title
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          v = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (v != null) {
              v.setText(trackInfoShoutcast);
              v.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (v != null) {
              v.setVisibility(View.GONE);
            }
          }
          // Description
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          v = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (v != null) {
              v.setText(trackInfoDescription);
              v.setVisibility(View.VISIBLE);
              ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (sv != null) {
                // Posted to the scroll view, so it runs after the new text has been laid out.
                sv.post(new ScrollToEndRunnable(this, sv));
              }
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (v != null) {
              v.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == 3) {
      // Chooses the fetch. Live streams use an HTTP task unless their URI equals lastBad7Html.
      // Assets read metadata from an opened file descriptor, and other files use StreamInfoTask.
      // Each task is stored in trackInfoLoader so it can be cancelled.
      AudioItem item = pendingTrackItem;
      if (item != null) {
        // Gather track information from stream metadata or from file tags
        if (item.getType().isLiveStream()) {
          if (differsFromLastHtml(item.getUri())) {
            pendingTrackItem = item;
            PlayerErrorListener listener = new PlayerErrorListener(this, item);
            HttpInfoTask httpTask = new HttpInfoTask(listener);
            trackInfoLoader = httpTask;
            httpTask.execute(item.getUri());
          } else {
            StreamInfo info = StreamInfo.empty();
            postTrackInfo(item, info);
          }
        } else {
          // Handle a file
          pendingTrackItem = item;
          TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
          if (item.isAsset()) {
            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
            trackInfoLoader = metadataTask;
            try {
              String assetPath = item.getUri();
              String audioPath = playlist != null ? playlist.getFolder() : null;
              if (audioPath != null && !"".equals(audioPath)) {
                // Example: folder "music" and URI "a.mp3" give the asset path "music/a.mp3"; an
                // empty or missing folder leaves the URI as it is.
                assetPath = audioPath + "/" + assetPath;
              }
              metadataTask.execute(getAssets().openFd(assetPath));
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoLoader = null;
              pendingTrackItem = null;
              if (uiHandler != null) {
                uiHandler.post(new TrackInfoRunnable2(this, item));
              }
            }
          } else {
            StreamInfoTask streamTask = new StreamInfoTask(callback);
            trackInfoLoader = streamTask;
            streamTask.execute(item.getUri());
          }
        }
      } else {
        // When no item is pending, TrackInfoErrorRunnable is posted instead.
        if (uiHandler != null) {
          uiHandler.post(new TrackInfoErrorRunnable(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Set the shuffle menu to the correct state
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu shuffleMenu = item.getSubMenu();
      if (shuffleMenu != null) {
        PlayOrder mode = getPlaylistMode();
        int id;
        if (mode == PlayOrder.SEQUENTIAL) {
          id = R.id.shuffle_mode_off;
        } else {
          id = R.id.shuffle_mode_on;
        }
        item = shuffleMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu repeatMenu = item.getSubMenu();
      if (repeatMenu != null) {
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
          break;
        }
        item = repeatMenu.findItem(id);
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
    // Only an expandable playlist is refreshed, based on the last status the manager recorded.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio160059_PlaylistManager.readStatus(Audio160059.this);
      if (status == PlaylistStatus.EXPANDED) {
        // The playlist was expanded and saved; expand it again
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        // Reload the saved playlist
        loadPlaylistFile(86400 * 1000); // Allow up to 24-hour-old file to be as
                                        // current
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    savedListState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (savedListState != null) {
      // The list state saved in the bundle is applied once and then dropped.
      getListView().onRestoreInstanceState(savedListState);
      savedListState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Also kept in savedListState.
    savedListState = getListView().onSaveInstanceState();
    state.putParcelable("listState", savedListState);

    if (pendingTrackItem != null) {
      // Track info was being fetched when the activity went away
      state.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    state.putString("LastBad7Html", lastBad7Html);
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is written only while the dialog is showing; otherwise the key is absent
    // and onCreate reads 0.
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View sv = trackInfoView.findViewById(R.id.scrollview);
        if (sv != null) {
          trackInfoScrollY = sv.getScrollY();
          state.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    state.putString("TrackInfoTitle", trackInfoTitle);
    state.putString("TrackInfoAlbum", trackInfoAlbum);
    state.putString("TrackInfoArtist", trackInfoArtist);
    state.putString("TrackInfoYear", trackInfoYear);
    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    state.putString("TrackInfoDescription", trackInfoDescription);

    // If there is an operation in progress, restart it when returning
    state.putBoolean("StartProgressWhenActionReady", progressPending);

    // Indicates whether it's possible to refresh the playlist
    state.putBoolean("NeedRefreshAction", needRefreshAction);

    // Re-state whether or not the playlist can be refreshed
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // Status text in case it is async
    state.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);

    UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

    // The player type preference is read again on every start.
    streamType = PodcastPreferences.getPlayerType(this);

    // Bind to the audio service
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent startIntent = new Intent("com.JalroVik.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
      bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only when it is absent; onStop unregisters it and
    // clears the field, so each start registers it once.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.JalroVik.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio160059$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.JalroVik.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.JalroVik.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio160059$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio160059$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    // Without a service yet, this just disables the bar.
    refreshSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable) {
      // Saves an expandable playlist, but skips the save while the manager is already saving or
      // expanding.
      if (!Audio160059_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylistFile();
      }
    }

    // The cache refresh task is cancelled, with interruption of a running task allowed.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Both connections are unbound together, matching the paired binds in onStart, and the flags
    // are reset so the next onStart binds again.
    if (serviceBound || serviceBindRequested) {
      unbindService(audioServiceConnection);
      unbindService(cacheServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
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
    // Drop the view references; they are looked up again on start
    trackTitleView = null;
    seekBar = null;

    // Hiding the spinner also clears progressPending.
    hideRefreshProgress();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService thisAudioService = audioService;
  }
}
