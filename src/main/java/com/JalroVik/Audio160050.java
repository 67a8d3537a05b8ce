/*
 * Runs the album screen: a list of bundled audio tracks with play, pause, skip, shuffle and repeat
 * controls that drive a separately running AudioService. onCreate either builds the playlist from
 * resource arrays or asks Audio160050_PlaylistManager to load or expand a saved copy, whose
 * results come back through PlaylistManagerReceiver. onStart binds the audio and cache services
 * and registers three receivers, and onStop saves, unbinds and unregisters them again. Button and
 * menu handlers send action intents to the service, while its broadcasts update the seek bar and
 * title. Shuffle and repeat modes live in shared preferences and are reread on every
 * getShuffleMode or getRepeatMode call.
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

public class Audio160050 extends SherlockListActivity implements View.OnClickListener
{
  // Class variables
  //
  private static final int        DIALOG_ABOUT = 0;
  /**
   * Dialog ids for showDialog. The loading dialog shows while onPrepareDialog fetches track
   * details, and the info dialog's fields are also filled there.
   */
  private static final int        DIALOG_TRACK_INFO = 2;
  private static final int        DIALOG_TRACK_LOAD = 3;

  // Context menu groups
  //
  private static final int        AUDIO_RINGTONE_MENU = 1;
  /**
   * Context menu group ids. onCreateContextMenu adds items with one of these groups and the row
   * position as item id, and onContextItemSelected switches on the group.
   */
  private static final int        AUDIO_NOTIFICATION_MENU = 2;
  private static final int        AUDIO_ALARM_MENU = 3;
  private static final int        AUDIO_SHARE_MENU = 4;
  private static final int        TRACK_INFO_MENU = 6;
  private static final int        CACHE_AUDIO_FILE_MENU = 11;
  private static final int        CACHE_IN_BACKGROUND_MENU = 12;
  private static final int        CANCEL_CACHE_MENU = 13;
  private static final int        DELETE_AUDIO_FILE_MENU = 19;

  /**
   * Storage path given to PlaylistExpander both when onCreate builds the playlist and when
   * expandPlaylist expands it.
   */
  private static final String     PLAYLIST_PATH = "Audio160050/playlist_630410_620729_160050";
  /**
   * The volume keys adjust this stream while the activity is in front; 3 is
   * AudioManager.STREAM_MUSIC.
   */
  private static final int        VOL_CONTROL_STREAM = 3;

  private static boolean          enabled = true;
  /**
   * Used in onCreate to decide whether the action bar shows the home-as-up affordance.
   */
  private static HomeAsUpHelper   _homeAsUpHandler = new HomeAsUpHelper();

  // Instance variables
  //
  private Audio160050$PlaylistManagerReceiver playlistReceiver;
  /**
   * Cancelled with interruption and dropped in onStop.
   */
  CacheStateSyncTask              backgroundTask;
  private View                    trackInfoView;
  /**
   * Scroll offset of the track info text. onSaveInstanceState captures it while the dialog shows,
   * and onCreate restores it with 0 as the default.
   */
  int                             trackInfoScrollY;
  /**
   * Text for the track info dialog. setTrackInfo sets these fields, the instance state carries
   * them across recreation, and onPrepareDialog shows them, hiding each empty one with its heading
   * and divider.
   */
  String                          trackInfoTitle;
  String                          trackInfoAlbum;
  String                          trackInfoArtist;
  String                          trackInfoYear;
  String                          trackInfoShoutcast;
  String                          trackInfoDescription;
  /**
   * Item whose details are being fetched; non-null marks a load in progress. It is saved as
   * GettingTrackInfo, so a recreated activity knows a load was running.
   */
  AudioItem                       trackInfoItem;
  /**
   * The running info load; cancelled with interruption in onDestroy.
   */
  InfoLoadTask                    infoLoadTask;
  /**
   * isNewHtml compares this with a live stream's URI, and an equal value skips the HTTP fetch. It
   * is volatile, so a write from any thread is visible to the UI thread.
   */
  volatile String                 lastHtml;
  /**
   * True when the resource arrays describe a playlist the manager must expand. Such playlists are
   * saved in onStop and reloaded in onRestart.
   */
  private boolean                 playlistExpandable;
  /**
   * Set only for a fresh start with no saved state; bindList consumes it once to start track 0
   * when the service is idle.
   */
  boolean                         initialLoad;
  /**
   * Set when the activity is retained across a configuration change, and cleared again in onPause.
   */
  private boolean                 retainingConfig;
  private Parcelable              listState;   // Need to retain list state across Activity recreation
  /**
   * The action bar refresh item. It is null until the options menu exists, or when refresh is
   * unavailable; showProgress remembers a spinner request made before the item existed.
   */
  private MenuItem                refreshItem;
  private boolean                 showProgress;
  /**
   * Keeps the refresh action in the options menu; set when the playlist is expandable.
   */
  private boolean                 needRefreshAction;
  /**
   * True while the track info dialog is shown; it makes onCreate load the playlist with a zero
   * maximum age.
   */
  boolean                         showingTrackInfo;
  /**
   * Added to list positions to turn them into playlist indices in the click and context menu
   * handlers.
   */
  private int                     listOffset;
  Playlist                        playlist;
  InfoLoadTask                    _pending;
  /**
   * updateSeekBar looks seekBar up again on each call and onStop drops it; setCurrentTime finds
   * timeText lazily.
   */
  SeekBar                         seekBar;
  TextView                        timeText;
  private TextView                totalTimeText;
  /**
   * Cached title view. Nulling it makes the next updateSeekBar call set the title from the service
   * again.
   */
  private TextView                _trackText;
  private ImageView               frostingView;
  private ImageButton             playButton;
  private ImageButton             pauseButton;
  /**
   * Last text passed to setTrackTitle, kept even when no view existed. It is saved across
   * recreation, and the receivers compare it with the no-track string.
   */
  String                          statusText;
  /**
   * Audio service reference, checked for null at each use; onDestroy clears it.
   */
  AudioService                    player;
  private Audio160050$AudioServiceReceiver audioReceiver;
  boolean                         dataLoaded;
  /**
   * Bound cache service. When it is null, the cache actions fall back to intents sent to
   * AudioCacheService.
   */
  AudioCacheService               cacheService;
  private Audio160050$SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 means not yet read; onCreate fills it from UiHelper.
   */
  int                             themeId = -1;
  /**
   * Refreshed from PodcastPreferences in onStart.
   */
  private PlayerType              playerType = PlayerType.STREAM;
  private Toast                   toast = null;
  /**
   * Together with _pendingServiceBind, keeps onStart from binding twice and tells onStop whether
   * to unbind. The pending flag covers a bind that was requested but not yet recorded as bound.
   */
  boolean                         serviceBound = false;
  private boolean                 _pendingServiceBind = false;
  /**
   * Feature switches for the context menu entries and their actions: ringtone, notification and
   * alarm start off, sharing starts on.
   */
  private boolean                 ringtoneEnabled = false;
  private boolean                 notificationEnabled = false;
  private boolean                 alarmEnabled = false;
  private boolean                 shareEnabled = true;
  /**
   * Whether the options menu keeps the share action provider.
   */
  private boolean                 shareActionEnabled = true;
  boolean                         timeShown = false;
  private final Handler           _handler = new Handler();
  /**
   * Display rotation, recorded in onCreate.
   */
  private int                     displayRotation = -1;
  /**
   * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
   */
  private ServiceConnection       _conn = new PlaybackServiceConnection(this);
  private ServiceConnection       _cacheConn = new CacheServiceConnection(this);
  /**
   * Makes the current-time text blink while playback is paused.
   */
  AutoHideTimer                   _timeBlinker = new AutoHideTimer(new BlinkRunnable(this));
  /**
   * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
   */
  Runnable                        progressUpdater = new ProgressUpdater(this);

  /**
   * Formats a position from a POSITION_CHANGED broadcast for the current-time text.
   */
  static String formatTime(int time) {
      return TimeFormatter.format(time);
  }

  /**
   * The activity the player's notification opens while it plays this album.
   */
  static String getNotificationTarget() {
      return Audio160050.class.getName();
  }

  /**
   * Builds the share text for an item: the title, then artist, album and year in parentheses
   * separated by commas, then the URI if it may be shared. Example: title Song, artist Band, no
   * album, year 1999 and a non-shareable URI give Song (Band, 1999). Without a title, only the URI
   * is used. The result is formatted into R.string.listening_to.
   */
  private String buildListeningText(AudioItem item) {
      // Get the currently playing text
      //
      String text = "";
      if (item != null) {
          text = item.getTitle();
          if ((text != null) && (text.length() > 0)) {
              String artist = item.getArtist();
              String album = item.getAlbum();
              String year = item.getYear();

              boolean haveArtist = (artist != null) && (artist.length() > 0);
              boolean haveAlbum = (album != null) && (album.length() > 0);
              boolean haveYear = (year != null) && (year.length() > 0);
              if (haveArtist || haveAlbum || haveYear) {
                  text = text + " (";
                  if (haveArtist) {
                      text = text + artist;
                      if (haveAlbum)
                          text = text + ", " + album;
                      if (haveYear)
                          text = text + ", " + year;
                  }
                  else if (haveAlbum) {
                      text = text + album;
                      if (haveYear)
                          text = text + ", " + year;
                  }
                  else if (haveYear)
                      text = text + year;
                  text = text + ")";
              }
              if (item.isUriShareable()) {
                  if (text.length() > 0)
                      text = text + " ";
                  text = text + item.getUri();
              }
          }
          else {
              String uri = item.getUri();
              if ((uri != null) && (uri.length() > 0)) {
                  text = item.getUri();
              }
              else {
                  text = "";
              }
          }
      }
      return getString(R.string.listening_to, text);
  }

  /**
   * Checks run in this order, and each failure shows its own toast: external storage is mounted, a
   * playlist exists, the index is valid and has an item, the item isn't a live stream, and
   * telephony is present for the ringtone type only. On success, SetRingtoneService gets the item,
   * the playlist folder and the type, and SetRingtoneReceiver hears its broadcasts.
   */
  private void setRingtone(int index, int type) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
          if (playlist != null) {
              AudioItem item;
              if (playlist.isValidIndex(index)) {
                  item = playlist.getItem(index);
              }
              else {
                  item = null;
              }
              if (item != null) {
                  if (item.getType().isLiveStream()) {
                      Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                      ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                  }
                  else if (isTelephonyAvailable() || (type != RingtoneManager.TYPE_RINGTONE)) {
                      Intent intent = new Intent(this, SetRingtoneService.class);
                      intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
                      intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                      intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);
                      startService(intent);
                  }
                  else {
                      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
              }
              else {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
          }
          else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
      }
      else {
          Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                          ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist if it is no older than
   * expirationInterval milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED outcome.
   */
  private void loadPlaylist(long expirationInterval) {
      Intent intent = new Intent("com.JalroVik.Audio160050.PlaylistManager.action.LOAD",
                      null, this, Audio160050_PlaylistManager.class);
      intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160050_playlist.json");
      intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationInterval);
      startService(intent);
  }

  /**
   * Attaches the playlist to the list. The first call creates the adapter, and later calls swap
   * the playlist into it, so the same adapter survives reloads.
   */
  void bindList(ListView list) {
      if (list != null)
      {
          if (getListAdapter() == null) {
              setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160050));
          }
          else {
              PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
              if (adapter != null) {
                  adapter.setPlaylist(playlist);
              }
          }

          // Restore list position
          //
          SharedPreferences settings = getPreferences(MODE_PRIVATE);
          if (settings != null) {
              // savePosition writes listIndex and listTop; the defaults put the list at its first
              // row.
              int listIndex = settings.getInt("listIndex", 0);
              int listTop = settings.getInt("listTop", 0);
              getListView().setSelectionFromTop(listIndex, listTop);
          }
          // On a fresh start only, playback begins at track 0 when the service is idle or paused
          // on a different playlist; a service already busy with this playlist is left alone.
          // initialLoad is cleared so later rebinds don't restart playback. playTrack reads the
          // adapter, which must already be set above.
          if (initialLoad && (playlist != null) && (player != null))
          {
              boolean match = playlist.matches(player.getPlaylist());

              if (player.isIdle() || (player.isPaused() && !match)) {
                  playTrack(0);
              }
              initialLoad = false;
          }
      }
  }

  /**
   * Fills the dialog fields from an item and optional stream info. When info is present and is not
   * the StreamInfo.empty() instance, a non-empty song title goes after a blank line below the item
   * title. The server section then lists online status, current and unique listeners, peak,
   * maximum and bitrate on separate lines. Artist, album and year are cleared on every call, and
   * item must not be null.
   */
  void setTrackInfo(AudioItem item, StreamInfo info) {
      if ((info != null) && (info != StreamInfo.empty())) {
          String separator = System.getProperty("line.separator");
          if (info.getSongTitle().length() > 0) {
              trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
          }
          else {
              trackInfoTitle = item.getTitle();
          }
          trackInfoShoutcast = new StringBuilder()
                  .append(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                          : getString(R.string.metadata_status_offline)).append(separator)
                  .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
                          Integer.valueOf(info.getUniqueListeners()))).append(separator)
                  .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                  .append(separator)
                  .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                  .append(separator)
                  .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                  .toString();
      }
      else {
          trackInfoTitle = item.getTitle();
          trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the pending-load markers first, so onSaveInstanceState no longer saves
   * GettingTrackInfo. It then posts AudioSetupRunnable with the result to the handler created with
   * the activity.
   */
  void applyTrackInfo(AudioItem item, StreamInfo result) {
      infoLoadTask = null;
      trackInfoItem = null;

      if (_handler != null) {
          _handler.post(new AudioSetupRunnable(this, item, result));
      }
  }

  /**
   * Unknown modes show the off icon.
   */
  private void updateShuffleIcon(PlayOrder mode) {
      ImageView item = (ImageView)findViewById(R.id.indicator_shuffle);
      if (item != null) {
          switch (mode) {
              case SEQUENTIAL: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                  break;
              }
              case SHUFFLE: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                  break;
              }
              default: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                  break;
              }
          }
      }
  }

  /**
   * Applies the order to both the activity's playlist and the service's, shuffling each when the
   * order is SHUFFLE. It then updates the icon, stores the mode under PLAYLIST_MODE for
   * getShuffleMode, and shows msg as a toast if it is non-empty.
   */
  private void setShuffleMode(PlayOrder mode, String msg) {
      if(playlist != null)
      {
          playlist.setPlayOrder(mode);
          if(mode == PlayOrder.SHUFFLE)
          {
              playlist.shuffle();
          }
      }
      Playlist playlistTemp = null;
      if(player != null)
      {
          playlistTemp = player.getPlaylist();
      }

      if(playlistTemp != null)
      {
          playlistTemp.setPlayOrder(mode);
          if(mode == PlayOrder.SHUFFLE)
          {
              /* Shuffle the player's playlist unless it is derived from our own */
              if((playlist == null) || !playlistTemp.matches(playlist))
              {
                  playlistTemp.shuffle();
              }
          }
      }

      updateShuffleIcon(mode);

      /* Save shuffle mode in preferences */
      SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
      if (settings != null)
      {
          SharedPreferences.Editor editor = settings.edit();
          if (editor != null)
          {
              editor.putString("PLAYLIST_MODE", mode.name());
              // commit writes synchronously, so the next getShuffleMode call already sees the new
              // value.
              editor.commit();
          }
      }

      /* Show confirmation */
      if (msg != null && msg.length() > 0) {
          showToast(msg);
      }
  }

  private void updateRepeatIcon(RepeatMode mode) {
      ImageView item = (ImageView)findViewById(R.id.indicator_repeat);
      if (item != null) {
          switch (mode) {
              case OFF: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                  break;
              }
              case ONE_TRACK: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                  break;
              }
              case ALL_TRACKS: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                  break;
              }
              default: {
                  item.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                  break;
              }
          }
      }
  }

  /**
   * Same pattern for repeat: service, playlist, icon, the REPEAT_MODE preference and an optional
   * toast. The service gets the mode even when the activity has no playlist.
   */
  private void setRepeatMode(RepeatMode mode, String msg) {

      if(player != null)
      {
          player.setRepeatMode(mode);
      }

      if(playlist != null)
      {
          playlist.setRepeatMode(mode);
      }

      updateRepeatIcon(mode);

      /* Save repeat mode in preferences */
      SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
      if (settings != null)
      {
          SharedPreferences.Editor editor = settings.edit();
          if (editor != null)
          {
              editor.putString("REPEAT_MODE", mode.name());
              editor.commit();
          }
      }

      /* Show confirmation */
      if (msg != null && msg.length() > 0) {
          showToast(msg);
      }
  }

  /**
   * When both buttons exist, shows exactly one of play and pause. Pause shows only when play is
   * requested and the service holds this activity's playlist. Example: a true argument while the
   * service plays another album still shows play.
   */
  void updatePlayButtons(boolean play)
  {
      boolean currentPlaying = false;
      if(play && isPlayingPlaylist())
          currentPlaying = true;

      if(playButton == null)
      {
          playButton = (ImageButton)findViewById(R.id.play);
      }
      if(playButton != null)
      {
          if(currentPlaying)
          {
              playButton.setVisibility(View.GONE);
          }
          else
          {
              playButton.setVisibility(View.VISIBLE);
          }
      }

      if(pauseButton == null)
      {
          pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if(pauseButton != null)
      {
          if(currentPlaying)
          {
              pauseButton.setVisibility(View.VISIBLE);
          }
          else
          {
              pauseButton.setVisibility(View.GONE);
          }
      }
  }

  /**
   * True only when the cache service is bound, the URI is non-empty, and the file at the path the
   * service derives for that URI exists.
   */
  boolean isCached(String uri) {
      return (cacheService != null) && (uri != null) && (uri.length() > 0)
              && new File(cacheService.getFilePath(uri)).exists();
  }

  /**
   * Null input gives false. Otherwise the result is true whenever the value differs from lastHtml,
   * including when lastHtml is null.
   */
  boolean isNewHtml(String html) {
      boolean result = false;
      if ((html != null) && !html.equals(lastHtml)) {
          result = true;
      }
      return result;
  }

  /**
   * Selects a track and starts it in the service. The index is set on the playlist first, then the
   * adapter row is checked, which needs an adapter already set by bindList. The whole playlist
   * goes to the service with autoplay off and the index as TRACK_INDEX. _trackText is dropped so
   * updateSeekBar rewrites the title.
   */
  void playTrack(int index) {
      if(playlist != null)
      {
          playlist.setCurrentIndex(index);
      }

      if (((AudioItem) getListAdapter().getItem(index)) != null && player != null)
      {
          player.setPlaylist(playlist);
          player.refresh();
          player.setAutoPlay(false);
          Intent intent = new Intent(player.getPlayAction(), null,
                  this, player.getClass());
          intent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
          startService(intent);

          if(_trackText != null)
          {
              _trackText = null;
          }

          // The play intent doubles as the bind intent, and the pending flag stops onStart from
          // binding again meanwhile.
          if (!serviceBound) {

              /* Wait until service is fully bound to update the seek bar */
              _pendingServiceBind = true;
              bindService(intent, _conn, Context.BIND_AUTO_CREATE);
          }
          else {
              updateSeekBar();
          }
      }
  }

  // Syncs the service's playlist with the given one and hands it to the service
  //
  void syncServicePlaylist(Playlist list) {
      if (player != null && list != null) {
          Playlist servicePlaylist = player.getPlaylist();
          if (servicePlaylist != null) {
              Playlist.resetCache();
              if (servicePlaylist != playlist) {
                  if (!servicePlaylist.matches(list)) {
                      return;
                  }

                  // Make sure current index corresponds to
                  // currently playing track
                  //
                  int index = servicePlaylist.getCurrentIndex();
                  // Realigns when the service has no current index, or its item at that index
                  // isn't what it is playing: the playing item is looked up in list by item, then
                  // by URI. Example: service index 2 while it plays the item at 5 of list sets
                  // list's index to 5. An item that isn't found gives -1, and the index is left
                  // alone.
                  if ((index == -1) || !AudioItem.isSame(
                                  servicePlaylist.getItem(index), player.getCurrentItem())) {
                      AudioItem item = player.getCurrentItem();
                      if (item != null) {
                          index = list.indexOf(item);
                          if (index == -1) {
                              index = list.indexOfUri(item.getUri());
                          }
                      }
                      else {
                          index = -1;
                      }
                  }
                  if (list.isValidIndex(index)) {
                      list.setCurrentIndex(index);
                  }
              }
              // The service's play state is copied even when its playlist is this activity's own
              // object.
              list.setPlayerState(player.getState());
          }
          player.setPlaylist(list);
          player.refresh();
      }
  }

  /**
   * Stops the blink and makes the time visible; does nothing while timeText hasn't been looked up
   * yet.
   */
  void stopTimeBlinking() {
      if (_timeBlinker != null && timeText != null) {
          _timeBlinker.stop();
          timeText.setVisibility(View.VISIBLE);
      }
  }

  /**
   * Looks the seek bar up again if onStop dropped it, then shows position zero.
   */
  void resetSeekBar() {
      if (seekBar == null) {
          seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
          seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
  }

  void startTimeBlinking() {
      if (_timeBlinker != null) {
          _timeBlinker.start();
      }
  }

  /**
   * The icons follow the stored preferences, not the current playlist objects.
   */
  void updateModeIcons() {
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport and mode buttons. Play hands the activity's playlist to the service and starts it
	 * at the playlist's current index, or 0 without a playlist; pause and stop send the service's
	 * own actions.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch(v.getId()) {
			case R.id.play: {
				if(player != null)
				{
					player.setPlaylist(playlist);
					player.refresh();
					Intent intent = new Intent(player.getPlayAction(), null,
							this, player.getClass());
					intent.putExtra("com.JalroVik.extra.TRACK_INDEX", playlist != null ?
									playlist.getCurrentIndex() : 0);
					intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			}
			case R.id.pause: {
				if(player != null)
				{
					Intent intent = new Intent(player.getPauseAction(), null,
							this, player.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.stop: {
				if(player != null)
				{
					Intent intent = new Intent(player.getStopAction(), null,
							this, player.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.prev: {
				// When the service plays this playlist, it does the skipping. Otherwise only the
				// local cursor moves and the list redraws, without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(player.getPreviousAction(), null, this,
										player.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.next: {
				if (isPlayingPlaylist()) {
					startService(new Intent(player.getNextAction(), null, this,
											player.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.indicator_shuffle_box: {
				PlayOrder shuffleMode = getShuffleMode();
				// Any order other than SEQUENTIAL counts as on, so one tap turns shuffle off.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			case R.id.indicator_repeat_box: {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap.
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default: {
					break;
				}
				}
				break;
			}
			}
		}
	}

	/**
	 * Context menu actions. The item id is the row position put there by onCreateContextMenu,
	 * shifted by listOffset into a playlist index, and the group id picks the action. Items with
	 * id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		index += listOffset;
		boolean result = true;
		int option = item.getGroupId();
		switch (option) {
		case DELETE_AUDIO_FILE_MENU: {
			// Delete and both cache actions call the bound cache service directly. When it isn't
			// bound, they send the same request as an intent to AudioCacheService.
			if (playlist != null) {
				AudioItem payload = playlist.getItem(index);
				if (payload != null) {
					if (cacheService != null) {
						cacheService.deleteItem(payload.getUri());
					}
					else {
						Intent intent = new Intent("com.JalroVik.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.JalroVik.extra.FROM_URI", payload.getUri());
						startService(intent);
					}
				}
			}
			break;
		}
		case CACHE_AUDIO_FILE_MENU: {
			if (playlist != null) {
				AudioItem payload = playlist.getItem(index);
				// Non-cacheable items and live streams are ignored. The AUTOPLAY extra, true here
				// and false in the background variant, matches the last downloadItem argument.
				if ((payload != null) && payload.isCacheable() && !payload.getType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.downloadItem(payload.getUri(), false, true);
					}
					else {
						Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.JalroVik.extra.FROM_URI", payload.getUri());
						intent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		}
		case CACHE_IN_BACKGROUND_MENU: {
			if (playlist != null) {
				AudioItem payload = playlist.getItem(index);
				if ((payload != null) && payload.isCacheable() && !payload.getType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.downloadItem(payload.getUri(), false, false);
					}
					else {
						Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.JalroVik.extra.FROM_URI", payload.getUri());
						intent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		}
		case CANCEL_CACHE_MENU: {
			// Cancelling needs the bound service; there is no intent fallback.
			if ((playlist != null) && (cacheService != null)) {
				AudioItem payload = playlist.getItem(index);
				if (payload != null) {
					cacheService.cancelDownload(payload.getUri());
				}
			}
			break;
		}
		case 14: {
			playTrack(index);
			break;
		}
		case 15: {
			playTrack(index);
			break;
		}
		case 16: {
			// Pause and stop act only when the chosen row is the current item of a playlist
			// matching the service's.
			if (null != player && playlist != null) {
				boolean match = false;
				if (playlist.matches(player.getPlaylist()) && playlist.isCurrentIndex(index)) {
					match = true;
				}
				if (match) {
					player.refresh();
					player.setAutoPlay(false);
					startService(new Intent(player.getPauseAction(), null, this, player.getClass()));
				}
			}
			break;
		}
		case 17: {
			if (null != player && playlist != null) {
				boolean match = false;
				if (playlist.matches(player.getPlaylist()) && playlist.isCurrentIndex(index)) {
					match = true;
				}
				if (match) {
					player.refresh();
					player.setAutoPlay(false);
					startService(new Intent(player.getStopAction(), null, this, player.getClass()));
				}
			}
			break;
		}
		case 18: {
			// Rewind. For the current track of the service's playlist, the player seeks to 0 and
			// the stored progress is reset. For any other row, only the stored progress is reset,
			// which needs the cache service. The list redraws only when something changed.
			if (null != player && playlist != null) {
				boolean match = false;
				if (playlist.matches(player.getPlaylist()) && playlist.isCurrentIndex(index)) {
					match = true;
				}
				if (match) {
					player.refresh();
					player.setAutoPlay(false);
					player.seekTo(0);
					if(cacheService != null)
						cacheService.setProgress(playlist.getItemUri(index), 0);
				} else {
					if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						match = true;
					}
				}
				if (match) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		case TRACK_INFO_MENU: {
			if (playlist != null) {
				AudioItem payload = playlist.getItem(index);
				if (payload != null) {
					payload.getType().isLiveStream();
					// Remembers the item and shows the loading dialog; onPrepareDialog starts the
					// fetch for trackInfoItem.
					trackInfoItem = payload;
					showDialog(DIALOG_TRACK_LOAD);
				}
			}
			break;
		}
		case AUDIO_RINGTONE_MENU: {
			// The ringtone, notification and alarm entries act only while their switch is on.
			if (ringtoneEnabled) {
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case AUDIO_NOTIFICATION_MENU: {
			if (notificationEnabled) {
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case AUDIO_ALARM_MENU: {
			if (alarmEnabled) {
				setRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		case AUDIO_SHARE_MENU: {
			if (shareEnabled) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						// A selection whose text is empty falls back to the app name.
						String text = buildListeningText(selection);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		}
		default: {
			result = super.onContextItemSelected(item);
		}
		}
		return result;
	}

	/**
	 * Sets up the views and listeners, restores saved state, then either prepares the playlist now
	 * or leaves a running manager job to finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The transport controls are inflated from a stub, and the stub is hidden if inflation
        // yields nothing. A title color the parser rejects leaves the default color.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if(inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if(trackTitle != null)
                {
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }

                    catch(IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        // Both buttons are cached here so updatePlayButtons can reuse them.
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if(shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if(repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        // -1 marks the theme as unresolved, so it is read once here.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, _homeAsUpHandler.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        boolean manuallyExpanded = false;
        ListView list = getListView();
        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // State from a previous instance. manuallyExpanded becomes true when a track info load was
        // running or its dialog was showing, which forces a zero maximum age for the playlist load
        // below.
        if(savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            manuallyExpanded = trackInfoItem != null || showingTrackInfo;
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
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, with no saved state, lets bindList auto-play later.
        initialLoad = savedInstanceState == null;

		// Handle the main playlist
		//
		if (!Audio160050_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio160050_track_types, R.array.Audio160050_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long expirationInterval = showingTrackInfo || manuallyExpanded ? 0L : 86400000L;
				loadPlaylist(expirationInterval);
			}
			else {
	            playlist = new PlaylistExpander(this)
	            	.setPath(PLAYLIST_PATH)
	            	.setResources(this,
	            			R.array.Audio160050_track_files,
	            			R.array.Audio160050_track_titles,
	            			R.array.Audio160050_track_descriptions,
	            			R.array.Audio160050_track_types)
	    			.setSource(PlaylistSource.AUTOMATIC)
	    			.setPlayOrder(getShuffleMode())
	    			.setRepeatMode(getRepeatMode())
	    			.setOwner(getClass().getName()).build();

	            bindList(list);
	        }
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio160050_track_types, R.array.Audio160050_track_files);
				needRefreshAction = playlistExpandable;
		    }

			if (Audio160050_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

        setVolumeControlStream(VOL_CONTROL_STREAM);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu, using the row position as item id. Nothing is added when the row has no
     * valid playlist index; track info needs an item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // info.position is the adapter row; listOffset converts it the same way
        // onContextItemSelected does.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(TRACK_INFO_MENU, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(AUDIO_RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(AUDIO_NOTIFICATION_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(AUDIO_ALARM_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(AUDIO_SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

	/**
	 * The loading dialog is indeterminate, and its cancel goes to LoadingCancelListener. The info
	 * dialog's view is kept in trackInfoView, so onPrepareDialog and onSaveInstanceState can reach
	 * its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_TRACK_LOAD:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadingCancelListener(this));
			dialog = progress;
			break;

		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built from the state at menu creation. The refresh item
	 * stays only when needed, and a spinner requested before the menu existed starts once the item
	 * is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				startRefreshSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info load with interruption, then drops the service, the pending item and
	 * the frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = player;
		if (this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}

		trackInfoItem = null;
		player = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A negative index, possible only with a negative offset, is ignored; any other row starts
	 * that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items return true. The shuffle items leave result false, so they also reach UiHelper
	 * and the superclass, and the repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop: {
            if (player != null) {
                startService(new Intent(player.getStopAction(), null, this, player.getClass()));
            }
			result = true;
			break;
		}
		case R.id.refresh: {
			// Saving the scroll position first lets bindList restore it when the expanded playlist
			// is bound.
			savePosition();
			expandPlaylist();
			result = true;
			break;
		}
		case R.id.share: {
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = player;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		default:
			break;
		}

		if (!result) {
	        result = UiHelper.handleOptionsItem(this, item);
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The scroll position and the playlist state are written on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Fills the track info dialog from the trackInfo fields, or starts fetching them for the
	 * loading dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each optional field below shows its heading, divider and text together only when the
			// text is non-empty, and hides all three otherwise. A missing title shows the no-title
			// string.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						view.setText(trackInfoTitle);
					}
					else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}

				View row = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (row != null) row.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (row != null) row.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}

				row = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				view = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (row != null) row.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (row != null) row.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}

				row = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				view = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (row != null) row.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (row != null) row.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}

				row = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (row != null) row.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (row != null) row.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}

				row = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				view = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (row != null) row.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted, so it runs on the UI thread after this method returns.
							scrollview.post(new ScrollToPositionTask(this, scrollview));
						}
					}
				}
				else {
					if (row != null) row.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (view != null) view.setVisibility(View.GONE);
				}

			}
		}
		else if (id == DIALOG_TRACK_LOAD) {
			// Picks the loader. Live streams go over HTTP unless their URI equals lastHtml, in
			// which case empty stream info is applied at once. Bundled assets are read from an
			// asset file descriptor, and anything else is queried by URI.
			AudioItem item = trackInfoItem;
			if (item != null) {

				// Get complete information
				//
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						ItemLoadCallback callback = new ItemLoadCallback(this, item);
						HttpInfoTask task = new HttpInfoTask(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
					else{
						applyTrackInfo(item, StreamInfo.empty());
					}

				}
				else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoLoadTask = task;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// Example: folder tracks and URI a.mp3 open tracks/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							task.execute(getAssets().openFd(path));
						}
						catch (IOException e) {
							e.printStackTrace();
							infoLoadTask = null;
							trackInfoItem = null;
							if (_handler != null) {
								_handler.post(new TrackInfoFallbackTask(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no item to look up, a toast is posted instead.
				if (_handler != null) {
					_handler.post(new UnableToGetTrackInfoToast(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the shuffle and repeat entries that match the stored
	 * preferences; an unknown repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subitem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
						itemId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						itemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						itemId = R.id.repeat_mode_all;
						break;
					}
					default: {
						itemId = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem subitem = subMenu.findItem(itemId);
				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. A status of EXPANDED re-expands, SAVED reloads the
	 * saved file if it is under 24 hours old, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio160050_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long expirationInterval = 86400000L;
				loadPlaylist(expirationInterval);
			}
		}
	}

	/**
	 * The list state is held until onResume, which applies it to the list view and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * onCreate reads back the keys written here, except listState, which onRestoreInstanceState
	 * handles. The track info scroll offset is captured only while its dialog shows; otherwise
	 * onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastHtml);

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && (this.trackInfoView != null)) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.showProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Refreshes the player type, binds the services unless a bind is done or pending, registers
	 * each receiver not yet registered, and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !_pendingServiceBind) {
			_pendingServiceBind = true;
			// The audio service is bound with a START action and player type 0. Both binds share
			// the one pending flag, and onStop unbinds both together.
			Intent intent = new Intent("com.JalroVik.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
			bindService(intent, _conn, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), _cacheConn, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered here and unregistered in onStop, so broadcasts are handled only
		// while the activity is started.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
			filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			filter.addAction("com.JalroVik.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio160050$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio160050$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.JalroVik.Audio160050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.JalroVik.Audio160050.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio160050$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy saving or expanding. It then cancels
	 * the background task, unbinds both services, unregisters the receivers, drops the cached
	 * views and stops the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio160050_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.backgroundTask != null) {
			this.backgroundTask.cancel(true);
			this.backgroundTask = null;
		}

		if (this.serviceBound || this._pendingServiceBind) {
			unbindService(this._conn);
			unbindService(this._cacheConn);
			this.serviceBound = false;
			this._pendingServiceBind = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		_trackText = null;
		seekBar = null;
		stopRefreshSpinner();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = player;
	}

    /**
     * True only when a service and a playlist exist and the service's playlist passes matches,
     * which need not mean the same object.
     */
    final boolean isPlayingPlaylist() {
        return (player != null) && (playlist != null) && playlist.matches(player.getPlaylist());
    }

    /**
     * A missing telephony service counts as available; only PHONE_TYPE_NONE means there is no
     * phone.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The share text prefers what the service is playing: its now-playing text unless it is the
     * no-track string, then a shareable URI. Without a track, it describes the playlist's current
     * item, and empty text falls back to the app name.
     */
    private Intent createShareIntent() {
        String text = "";

        if ((player != null) && player.hasTrack()) {
            String title = player.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = player.getCurrentItem();
            if ((item != null) && item.isUriShareable()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = buildListeningText(playlist.getCurrentItem());
        }

		if (text.length() == 0) {
			text = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
    }

	/**
	 * Shows the spinner in the refresh item if it exists; otherwise showProgress defers it to
	 * onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		}
		else {
			showProgress = true;
		}
	}

	final void stopRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
	}

	/**
	 * Stores the first visible row and its top offset, which bindList reads back, plus the
	 * playlist's player state and current index.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				/* Save playlist state */
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Refreshes the seek bar from the service. It is enabled only when the service holds this
	 * playlist; then its maximum is the duration, and a position or duration of -1 shows 0:00.
	 * While playing, the progress updater is posted one second ahead; the listener is reattached
	 * and the buttons are updated on each call.
	 */
	final void updateSeekBar()
	{
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if(seekBar != null)
	    {
	        if(player != null && isPlayingPlaylist())
	        {
	            seekBar.setEnabled(true);

	            if (player.hasTrack()) {
	                seekBar.setMax(player.getDuration());

	                if (_trackText == null) {
	                    setTrackTitle(player.getNowPlayingText());
	                }
	                int pos = player.getPosition();
	                if(pos != -1)
	                {
	                    seekBar.setProgress(pos);
	                    setCurrentTime(TimeFormatter.format(pos));
	                }
	                else
	                {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }

	                int duration = player.getDuration();
	                if(duration != -1)
	                {
	                    setTotalTime(TimeFormatter.format(duration));
	                }
	                else
	                {
	                    setTotalTime("0:00");
	                }

	                if (player.isPlaying()) {
	                    seekBar.postDelayed(progressUpdater, 1000L);
	                }
	            }
	            else
	            {
	                seekBar.setProgress(0);
	            }
	            seekBar.setOnSeekBarChangeListener(
	                new SeekBarListener(this));
	            updatePlayButtons(player.isPlaying());
	        }
	        else
	        {
	            seekBar.setEnabled(false);
	        }
	    }
	}

	private void setTotalTime(String text)
	{
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	final void setCurrentTime(String text)
	{
		if (timeText == null) {
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	/**
	 * Builds a playlist from the path and the current modes without resource arrays, and publishes
	 * it as the manager's current playlist. It then asks the manager to expand it from the
	 * resource arrays and save the result, which the receiver's expanded branch handles. If no
	 * playlist could be built, a toast shows and the existing playlist is rebound.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160050.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio160050_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this).setPath(PLAYLIST_PATH)
				.setSource(PlaylistSource.AUTOMATIC)
    			.setPlayOrder(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwner(getClass().getName());

		Playlist temp = expander.build();

		if (temp != null) {
			Audio160050_PlaylistManager.setCurrentPlaylist(temp);

			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160050_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160050_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio160050_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160050_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160050_playlist.json");
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			startRefreshSpinner();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view can't be found, so it is still saved and compared.
	 */
	final void setTrackTitle(String text)
	{
		this.statusText = text;
		if (_trackText == null) {
			_trackText = (TextView)findViewById(R.id.track_title);
		}
		if (_trackText != null) {
			_trackText.setText(text);
		}
	}

	/**
	 * Reads the stored REPEAT_MODE, or OFF when absent. Enum.valueOf throws for an unknown stored
	 * name and never returns null, so the playlist and service fallbacks are reached only when
	 * preferences are unavailable.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (player != null) {
				repeatMode = player.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same rules for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else if (player != null) {
				shuffleMode = player.getPlayOrder();
			}
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Publishes the playlist to the manager's static slot, then asks the manager to save it under
	 * the file name that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160050.PlaylistManager.action.SAVE", null, this, Audio160050_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160050_playlist.json");
		Audio160050_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * A single Toast is reused, so rapid mode changes replace its text instead of queueing new
	 * toasts.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

    /**
     * Name used in the ringtone toasts; any type other than ringtone, notification or alarm throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
    	String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
            	break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
            	break;
            }
            case RingtoneManager.TYPE_ALARM: {
            	result = getString(R.string.alarm_sound);
            	break;
            }
            default: {
            	throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return result;
    }
}
