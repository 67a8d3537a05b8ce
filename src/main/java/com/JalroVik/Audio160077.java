/*
 * Shows one station's tracks in a list with transport, shuffle and repeat controls, and keeps that
 * view in step with AudioService playback and AudioCacheService downloads. User actions go out as
 * startService intents or as direct calls on the bound services. Results come back through two
 * broadcast receivers, which call the package-private update methods here. The playlist is either
 * built at once from resource arrays or loaded and expanded by Audio160077_PlaylistManager, and it
 * is handed over through that class's static current-playlist slot. Shuffle and repeat modes
 * persist in the shared "com.JalroVik.AudioActivity" preferences, while the list scroll position
 * goes to this activity's own preferences.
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
import android.widget.ListAdapter;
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
 * Playlist screen for one station. Playback runs in AudioService, which this activity binds in
 * onStart and unbinds in onStop, and drives with startService intents. Audio160077_PlaylistManager
 * loads, expands and saves the playlist and reports back through broadcasts.
 */
public class Audio160077 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultFlag = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means not yet resolved. onCreate fills it from UiHelper, and it is then passed to the
	 * theming and app-name helpers.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView frostingView;
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * True from a bind request until onStop. It keeps onStart from binding twice while a
	 * connection is pending, and onStop unbinds when either this flag or serviceBound is set.
	 */
	private boolean serviceBinding = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * Whether the options menu keeps the refresh item. It is set only for expandable playlists and
	 * is carried through saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * ListView state held between onRestoreInstanceState and onResume, which applies it once and
	 * then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * A request to show the refresh spinner made before the menu item existed. onCreateOptionsMenu
	 * honours it once refreshItem is found.
	 */
	private boolean showRefreshProgress;
	private boolean playlistExpandable;
	private boolean configChanging;
	/**
	 * Added to list row positions to get playlist indexes, both in item clicks and in the two
	 * context-menu methods.
	 */
	private int listOffset;
	Playlist playlist;
	/**
	 * The last text given to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with the no_track string to decide whether to clear the title.
	 */
	String statusText;
	SeekBar seekBar;
	AudioService audioService;
	AudioCacheService cacheService;
	private Audio160077$AudioServiceReceiver audioReceiver;
	private Audio160077$PlaylistManagerReceiver playlistManagerReceiver;
	InfoLoadTask playlistTask;
	/**
	 * True only when the activity starts without saved state. setupList consumes it once to start
	 * track 0 if the service is free.
	 */
	boolean pendingSync;
	CacheRefreshTask77 loadTask;
	boolean timeShown = false;
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog is loading. It is set before dialog 3 is shown, saved under
	 * "GettingTrackInfo", and cleared by postTrackInfo or when loading fails.
	 */
	AudioItem pendingItem;
	InfoLoadTask infoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean playerReady;
	int infoScrollY;
	private final Handler handler = new Handler();
	private int rotation = -1;
	private ServiceConnection audioConnection = new PlayerConnection160077(this);
	private ServiceConnection playlistConnection = new CacheConnection160077(this);
	/**
	 * Blinks the elapsed time while paused. The service receiver starts and stops it through
	 * startTimeBlinking and stopTimeBlinking.
	 */
	AutoHideTimer timeBlinker = new AutoHideTimer(new BlinkRunnable8(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the player running.
	 */
	Runnable progressRunnable = new ProgressRunnable160077(this);
	/**
	 * isNewBadHtml compares item uris against this value. It is volatile, so a write from any
	 * thread is seen by the UI thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Builds the "listening to" text for an item: the title, then any of artist, album and year in
	 * parentheses separated by commas, then the uri if the item allows sharing it. With no title
	 * it uses the uri alone. For title "Song", artist "A", no album, year "1999" and an
	 * unshareable uri, the inner text is "Song (A, 1999)". A null item, or one with neither title
	 * nor uri, still yields the listening_to string around an empty text.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					result = title + " (";
					if (haveArtist) {
						result = result + artist;
						if (haveAlbum) result = result + ", " + album;
						if (haveYear) result = result + ", " + year;
					}
					else if (haveAlbum) {
						result = result + album;
						if (haveYear) result = result + ", " + year;
					}
					else if (haveYear) {
						result = result + year;
					}
					result = result + ")";
				}
				else result = title;
				if (item.isUriShareable()) {
					if (result.length() > 0) result = result + " ";
					result = result + item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					result = item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing the file name and the maximum
	 * age. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and on the
	 * latter the receiver starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent
			= new Intent("com.JalroVik.Audio160077.PlaylistManager.action.LOAD", null, this, Audio160077_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160077_playlist.json");
		intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Installs the single PlaylistAdapter, or points the existing one at the current playlist. It
	 * then restores the scroll position that savePosition stored and, on a fresh start only, may
	 * begin playback.
	 */
	void setupList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_audio160077
				);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own file. It is separate from the
			// "com.JalroVik.AudioActivity" file that holds the shuffle and repeat modes.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean resync = playlist.matches(servicePlaylist);
				// Track 0 starts when the service is idle, or when it is paused on a list that
				// does not match this one. A service that is playing, or paused on this list, is
				// left alone. pendingSync is cleared either way, so this runs once.
				if (audioService.isIdle() || (audioService.isPaused() && !resync)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Fills the track-info dialog fields for a stream. With stats, the title gets the current song
	 * after a blank line, and the status block lists online state, listeners, peak, maximum and
	 * bitrate. Without stats, only the item title is used. Artist, album and year are always
	 * blanked here, so onPrepareDialog hides those rows. item must not be null.
	 */
	void fillTrackInfo(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A stream status of 0 reads as offline, and any other value as online.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(separator)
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
	 * Called when an info load finishes. Clearing infoTask and pendingItem first keeps onDestroy
	 * from cancelling a finished task and keeps onSaveInstanceState from saving the item again.
	 * The result goes to PlayItemRunnable on the handler's thread, which is the thread that built
	 * this activity.
	 */
	void postTrackInfo(AudioItem item, StreamInfo info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayItemRunnable(this, item, info));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (order) {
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
	 * Sets the play order on both the activity's and the service's playlist, shuffling when it is
	 * turned on. It then updates the indicator, persists the mode name that getPlaylistMode reads
	 * back, and shows the toast only if one is given; the menu path passes null.
	 */
	private void setShuffleMode(PlayOrder order, String toast) {
		Playlist servicePlaylist;
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		else servicePlaylist = null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service list is reshuffled only when it does not match the activity's list, or
			// when the activity has no list.
			if (order == PlayOrder.SHUFFLE
				&& (playlist != null ? !servicePlaylist.matches(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) showToast(toast);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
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
	 * Applies a repeat mode to the service and the playlist, updates the indicator, and persists
	 * the name under REPEAT_MODE for getRepeatMode. A null or empty toast text shows nothing, as
	 * in the menu path.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) showToast(toast);
	}

	/**
	 * The pause button shows only when playing is true and the service is on this screen's
	 * playlist; in every other case the play button shows. Both buttons are looked up lazily and
	 * cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean useService = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (useService) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (useService) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty uri, and an existing file at the path the
	 * cache service gives for that uri.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null and for the uri last recorded in lastBadHtml. In that case dialog 3 skips the
	 * HTTP fetch and posts empty stream info.
	 */
	boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Moves the playlist cursor to index, reads that row from the list adapter, and asks the
	 * service to play it. setupList must therefore have installed the adapter first.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar fetch the service's
			// now-playing text into the title.
			trackTitleView = null;
			// Without a connection, the same play intent is used to bind; otherwise the seek bar
			// is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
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

	final void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds a placeholder playlist without resource data, publishes it as the manager's current
	 * playlist, and asks the manager to expand it from the four resource arrays and save the
	 * result. The receiver hides the spinner shown here on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 * If the builder returns null, the user is told and the list is set up with whatever playlist
	 * is already held.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
			"com.JalroVik.Audio160077.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio160077_PlaylistManager.class
		);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expanded = expander
			.setPath("Audio160077/playlist_630410_620729_160077")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio160077_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160077_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160077_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio160077_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160077_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160077_playlist.json");
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	/**
	 * statusText is updated even when no title view exists yet, so saved state and the receivers
	 * see the latest text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the saved mode, defaulting to OFF. valueOf returns a constant or throws, so the
	 * playlist, service and OFF fallbacks are reached only when settings is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode
				= RepeatMode.valueOf(
					settings.getString("REPEAT_MODE", RepeatMode.OFF.name())
				);
		}
		if (repeatMode == null) {
			if (playlist != null) repeatMode = playlist.getRepeatMode();
			else if (audioService != null) repeatMode = audioService.getRepeatMode();
			else repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Uses the same scheme as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			playOrder
				= PlayOrder.valueOf(
					settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) playOrder = playlist.getPlayOrder();
			else if (audioService != null) playOrder = audioService.getPlayOrder();
			else playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset, which setupList feeds to
	 * setSelectionFromTop, plus the playlist's player state and current index. A list with no
	 * children stores an offset of 0.
	 */
	private void savePosition() {
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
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
	 * True only when the service is bound and holds a list that matches this one. The receivers,
	 * buttons and seek bar act on the service only in that case.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until timeCurrentView has been looked up. When it acts, the time is left
	 * visible whatever the blinker last did.
	 */
	void stopTimeBlinking() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the share text in this order: the service's now-playing text (unless it is the
	 * no_track string) plus the current item's shareable uri; else the playlist's current item
	 * through describeItem; else "listening to" the app name. For a service playing "Jazz Hour"
	 * with an unshareable uri, the text is listening_to around "Jazz Hour".
	 */
	private Intent buildShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
				&& !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShareable()) {
				if (description.length() > 0) description = description + " ";
				description = description + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * With the menu item present, the spinner is shown at once. Otherwise the request is kept in
	 * showRefreshProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Clears the pending flag as well, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Looks the seek bar up again on each call, since onStop drops the reference. The bar is
	 * enabled only while the service plays this playlist. With a track, it gets the duration as
	 * its maximum and the position as progress, or 0 when the service reports -1, along with the
	 * formatted times. While the player runs, it schedules progressRunnable one second out, then
	 * sets a fresh change listener and the play/pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null after playTrack or onStop, and only then is the title
					// refreshed from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener160077(this));
				// Set the play/pause button state from the player.
				if (audioService.isPlaying()) updatePlayPauseButtons(true);
				else updatePlayPauseButtons(false);
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name. The playlist itself is passed through the manager's
	 * static current-playlist slot, which is set just before the start request.
	 */
	final void savePlaylist() {
		Intent intent
			= new Intent("com.JalroVik.Audio160077.PlaylistManager.action.SAVE", null, this, Audio160077_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160077_playlist.json");
		Audio160077_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Both indicators follow the saved preferences, not the playlist's own modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Installs newPlaylist in the service and refreshes it. The identity test compares against the
	 * playlist field, which the receivers have already set to newPlaylist before calling. On the
	 * matching path, the service's own index is kept if it still points at the service's current
	 * item. Otherwise that item is looked up in newPlaylist with indexOf, then by uri, and a valid
	 * result becomes its current index. The player state is copied over. With no service list,
	 * newPlaylist is simply installed.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetCache();
				// If the service list is not the old playlist and does not match the new one,
				// the service is left untouched.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Keep the service on the track it is currently playing.
					int serviceIndex = servicePlaylist.getCurrentIndex();
					// Example: if service index 3 holds a different item from the service's
					// current one, a search runs. If newPlaylist has that item at 5, then 5
					// becomes its current index.
					if (serviceIndex == -1
						|| !AudioItem.isSame(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceIndex = newPlaylist.indexOf(serviceItem);
							if (serviceIndex == -1) {
								serviceIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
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

	/**
	 * Play pushes this playlist to the service and plays its current index, or 0 with no playlist.
	 * Pause and stop go to the service. Previous and next go through the service only while it
	 * plays this playlist; otherwise they just move the local cursor and redraw the list. The
	 * shuffle box toggles between sequential and shuffle, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent
						= new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(
						"com.JalroVik.extra.TRACK_INDEX",
						(playlist != null ? playlist.getCurrentIndex() : 0)
					);
					intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent
						= new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass()
						);
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent
						= new Intent(
							audioService.getStopAction(), null, this, audioService.getClass()
						);
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent
						= new Intent(
							audioService.getPreviousAction(), null, this, audioService.getClass()
						);
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent
						= new Intent(
							audioService.getNextAction(), null, this, audioService.getClass()
						);
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(
						PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on)
					);
				}
				else {
					setShuffleMode(
						PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off)
					);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
						);
						break;
					case ONE_TRACK:
						setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
						);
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
	 * The item id holds the row position and the group id holds the action, as set in
	 * onCreateContextMenu; adding listOffset gives the playlist index. Handled groups return true,
	 * while unknown groups and an item id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int groupId = item.getItemId();
		if (groupId != -1) {
			int index = listOffset + groupId;
			switch (item.getGroupId()) {
				case 4: // share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String description = describeItem(selectedItem);
								if (description.length() == 0) {
									description
										= getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							}
							else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem itemTrackInfo = playlist.getItem(index);
						if (itemTrackInfo != null) {
							itemTrackInfo.getType().isLiveStream();
							pendingItem = itemTrackInfo;
							showDialog(3);
						}
					}
					break;
				// Downloads use the bound cache service when present, or otherwise a DOWNLOAD
				// intent that starts it. "now" asks for autoplay and "later" does not. Live
				// streams and items not marked cacheable are skipped.
				case 11: // download now
					if (playlist != null) {
						AudioItem cacheableItem = playlist.getItem(index);
						if (cacheableItem != null
							&& cacheableItem.isCacheable() && !cacheableItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(cacheableItem.getUri(), false, true);
							}
							else {
								Intent cacheIntent
									= new Intent(
										"com.JalroVik.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class
									);
								cacheIntent.putExtra("com.JalroVik.extra.FROM_URI", cacheableItem.getUri());
								cacheIntent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 12: // download later
					if (playlist != null) {
						AudioItem cacheableItem = playlist.getItem(index);
						if (cacheableItem != null
							&& cacheableItem.isCacheable() && !cacheableItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(cacheableItem.getUri(), false, false);
							}
							else {
								Intent cacheIntent
									= new Intent(
										"com.JalroVik.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class
									);
								cacheIntent.putExtra("com.JalroVik.extra.FROM_URI", cacheableItem.getUri());
								cacheIntent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				case 13: // stop download
					if (playlist != null) {
						if (cacheService != null) {
							AudioItem cacheableItem = playlist.getItem(index);
							if (cacheableItem != null) {
								cacheService.cancelDownload(cacheableItem.getUri());
							}
						}
					}
					break;
				case 14: // play now
					playTrack(index);
					break;
				case 15: // add to playlist
					playTrack(index);
					break;
				case 16: // pause
					// Pause and stop apply only when the row is the current track of the list the
					// service is playing.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent
							= new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent
							= new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				// On the service's current track, the player seeks to 0 and the cached progress is
				// reset. For any other track only the cached progress is reset, which needs the
				// cache service. The list is redrawn only if something was reset.
				case 18: // restart
					if (audioService != null && playlist != null){
						boolean updated = false;
						if ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							updated = true;
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							updated = true;
						}
						if (updated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete uses the bound cache service or, when it is not bound, a DELETE intent.
				case 19: // delete
					if (playlist != null) {
						AudioItem deletableItem = playlist.getItem(index);
						if (deletableItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(deletableItem.getUri());
							}
							else {
								Intent deleteIntent
									= new Intent(
										"com.JalroVik.AudioCache.action.DELETE",
										null,
										this.getApplicationContext(),
										AudioCacheService.class
									);
								deleteIntent.putExtra("com.JalroVik.extra.FROM_URI", deletableItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else result = super.onContextItemSelected(item);
		return result;
	}

	/**
	 * Inflates the controls into the stub, wires the buttons, theme and context menu, restores the
	 * track-info and refresh state from the bundle, and then gets a playlist. With the manager
	 * idle, an expandable playlist is loaded from the saved file, and any other playlist is built
	 * from the resource arrays and shown at once. With the manager already busy, the expandable
	 * flag is recomputed only on a fresh start, and the spinner shows if an expansion is running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour that ColorParser rejects leaves the default text colour.
					try {
						titleView.setTextColor(
							ColorParser.parseColor("#bebebe")
						);
					}
					catch (IllegalArgumentException iae) {}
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
		ImageButton buttonPrev = (ImageButton)findViewById(R.id.prev);
		if (buttonPrev != null) {
			buttonPrev.setOnClickListener(this);
		}
		ImageButton buttonNext = (ImageButton)findViewById(R.id.next);
		if (buttonNext != null) {
			buttonNext.setOnClickListener(this);
		}
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(
				actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list")
			);
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play; a recreated activity keeps whatever the service is
		// doing.
		pendingSync = savedInstanceState == null;

		if (!Audio160077_PlaylistManager.isLoadingOrExpanding(this)) {
			// Need to (re)load or expand the playlist
			playlistExpandable
				= Playlist.isExpandable(this, R.array.Audio160077_track_types, R.array.Audio160077_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is one day (86,400,000 ms), or 0 while the track-info dialog is
				// shown or being loaded.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			}
			else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist
					= expander
						.setPath("Audio160077/playlist_630410_620729_160077")
						.setResources(
							this,
							R.array.Audio160077_track_files,
							R.array.Audio160077_track_titles,
							R.array.Audio160077_track_descriptions,
							R.array.Audio160077_track_types
						)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				setupList(listView);
			}
		}
		else {
			// The service is loading or expanding.
			if (savedInstanceState == null) {
				playlistExpandable
					= Playlist.isExpandable(
						this,
						R.array.Audio160077_track_types,
						R.array.Audio160077_track_files
					);
				needRefreshAction = playlistExpandable;
			}
			if (Audio160077_PlaylistManager.isExpanding(this)) {
				showRefreshProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The list position is used as the item id and the action as the group id, matching the
	 * decoding in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo
	) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info
			= (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		// An index outside the playlist adds no items. A missing item at a valid index still
		// offers share when enabled, under a generic header.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog to fill. Dialog 3 only
	 * shows a spinner, and onPrepareDialog starts the load behind it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0: // about
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2: // track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog
					= new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClick160077(this))
						.setOnCancelListener(new DialogCancel160077(this))
						.create();
				break;
			case 3: // loading track info
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelLoad77(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider gets the intent built at menu-creation time. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested earlier is applied once
	 * refreshItem is found. Otherwise refreshItem is nulled, so the indicator methods leave the
	 * menu alone.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshProgressIndicator();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info load still running, then drops the service reference and the frosting
	 * image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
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

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long itemId) {
		int index = listOffset + position;
		// Negative indexes are ignored; the superclass is still told of the click.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, itemView, position, itemId);
	}

	/**
	 * The shuffle cases leave handled false, so the result also depends on UiHelper and the
	 * superclass. The repeat cases count as handled only when a playlist exists. Refresh saves the
	 * scroll position before expanding, so setupList can restore it when the expansion arrives.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				handled = true;
				if (audioService != null) {
					Intent intent
						= new Intent(
							audioService.getStopAction(), null, this, audioService.getClass()
						);
					startService(intent);
				}
				break;
			case R.id.refresh:
				handled = true;
				savePosition();
				expandPlaylist();
				break;
			case R.id.share:
				handled = true;
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		if (handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
    }

	/**
	 * Persists the list position on every pause and clears the configChanging flag set by
	 * onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * For dialog 2, each optional section (artist, album, year, stream status, description) is
	 * shown only when its text is non-empty, heading and divider included, and an empty title
	 * shows track_has_no_title. Nothing is filled unless showingTrackInfo is set.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(new ScrollRunnable77(this, scroll));
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			// Load track info in background
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewBadHtml(item.getUri())) {
						pendingItem = item;
						ItemCallback160077 callback = new ItemCallback160077(this, item);
						HttpInfoTask task = new HttpInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						postTrackInfo(item, StreamInfo.empty());
					}
				}
				else if (item.isAsset()) {
					// Load local Uri
					pendingItem = item;
					InfoLoaded160077 callback = new InfoLoaded160077(this, item);
					MetadataLoadTask task = new MetadataLoadTask(callback);
					infoTask = task;
					try {
						String uri = item.getUri();
						String folder = playlist != null ? playlist.getFolder() : null;
						// An asset path is the playlist folder plus the uri: folder "tracks" and
						// uri "a.mp3" give "tracks/a.mp3". With a null or empty folder the uri is
						// used as is.
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
					}
					catch (IOException ioe) {
						ioe.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new TrackInfoTask160077(this, item));
						}
					}
				}
				else {
					// Load media Uri
					pendingItem = item;
					InfoLoaded160077 callback = new InfoLoaded160077(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					task.execute(new String[] { item.getUri() });
				}
			}
			else {
				if (handler != null) {
					handler.post(new InfoError160077(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the saved shuffle and repeat modes; an unknown repeat
	 * mode checks OFF.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleMenuItem
					= shuffleSubMenu.findItem(
						getPlaylistMode() == PlayOrder.SEQUENTIAL
							? R.id.shuffle_mode_off : R.id.shuffle_mode_on
					);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				int repeatId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
					default:
						repeatId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatMenuItem = repeatSubMenu.findItem(repeatId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the manager's recorded status decides what happens. After an
	 * expansion the playlist is expanded again, after a save it is reloaded with the one-day
	 * limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio160077_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and then cleared, so later resumes keep the user's
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys mirror those read in onCreate, except listState, which is read in
	 * onRestoreInstanceState. The info dialog's scroll offset is captured only while that dialog
	 * shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				infoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services once per start and registers both receivers. It then
	 * refreshes the seek bar for whatever the service is already doing. onStop undoes all of this.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent
				= new Intent(
					"com.JalroVik.audio.action.START", null, this, AudioService.class
				);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
			iFilter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.JalroVik.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio160077$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, iFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.JalroVik.Audio160077.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.JalroVik.Audio160077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.JalroVik.Audio160077.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.JalroVik.Audio160077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.JalroVik.Audio160077.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio160077$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * loadTask, unbinds both services and unregisters both receivers. It then drops the cached
	 * views so the next start looks them up again, and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio160077_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			unbindService(playlistConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
