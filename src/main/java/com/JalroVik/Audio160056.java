/*
 * Runs the playlist screen: onCreate builds or requests the playlist, onStart binds the playback
 * and cache services and registers the three receivers, and onStop saves the playlist, unbinds the
 * services and unregisters the receivers again. Button, row and menu actions become intents sent
 * to the playback service, which answers with broadcasts that the receivers turn into seek-bar,
 * title and button updates. The activity playlist, audioService, seekBar, timeBlinker and
 * statusText are shared directly with those receivers and with the helper callbacks. Shuffle and
 * repeat choices are written to shared preferences and read back from there, so they outlive the
 * activity.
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
import android.view.ViewGroup;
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
 * Screen that lists the tracks of one playlist and drives playback through a bound AudioService.
 * Shuffle and repeat choices are kept in the "com.JalroVik.AudioActivity" preferences file.
 * Loading, saving and expanding the playlist are done by Audio160056_PlaylistManager, which
 * reports back through broadcasts.
 */
public class Audio160056 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sDefaultFlag = true;
	/**
	 * Static, so every instance of this activity shares it; onCreate asks it whether the action
	 * bar shows home-as-up for the list.
	 */
	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();

	/**
	 * Keys under which savePlaybackPosition stores the player state and current index in the
	 * activity's private preferences.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	/**
	 * Keys in the com.JalroVik.AudioActivity preferences; the values stored are enum names that
	 * are read back with valueOf.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * File name sent to the playlist manager with every load, expand and save request for this
	 * screen.
	 */
	private static final String FILENAME = "Audio160056_playlist.json";
	/**
	 * Path given to PlaylistExpander in both onCreate and expandPlaylist.
	 */
	private static final String expandTaskName = "Audio160056/playlist_630410_620729_160056";
	/**
	 * -1 means not resolved yet; onCreate fills it in from UiHelper.getThemeId and later code
	 * passes it to the theme and app-name helpers.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Marks a bind already in flight so onStart does not bind a second time; onStop clears this
	 * flag and serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Gate the ringtone, notification, alarm and share context-menu entries and their handlers;
	 * with the values set here only sharing is enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Read in onCreateOptionsMenu to keep or remove the share action.
	 */
	private boolean showShareAction = true;
	boolean timeShown = false;
	final private Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Bound in onStart and unbound in onStop; the first is bound with an AudioService intent, the
	 * second with an AudioCacheService intent.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection55(this);
	private ServiceConnection unusedServiceConnection = new CacheServiceConnection55(this);
	/**
	 * Blinks the current-time text while paused; the two receivers start and stop it as the state
	 * changes.
	 */
	AutoHideTimer timeBlinker = new AutoHideTimer(new BlinkRunnable55(this));
	/**
	 * Posted on the seek bar to run one second later whenever refreshSeekBar finds the service
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable56(this);

	/**
	 * Non-null only between onStart and onStop; a null value is what tells onStart to create and
	 * register the receiver again.
	 */
	private Audio160056$AudioServiceReceiver audioServiceReceiver;
	private Audio160056$SetRingtoneReceiver setRingtoneReceiver;
	private Audio160056$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheStateTask56 playlistExpandTask;
	private View trackInfoView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	PlaylistHelper playlistHelper;

	//
	// Internal helper functions
	//

	/**
	 * Returns a "listening to" text describing the given item
	 */
	private String describeNowPlaying(AudioItem item) {
		String describe;
		boolean hasTitle;
		boolean hasArtist;
		boolean hasGenre;
		if (item != null) {
			// The item title is the base text, and artist and genre are added in brackets only
			// when they are non-empty.
			describe = item.getTitle();
			if ((describe != null) && (describe.length() > 0)) {
				String title = item.getTitle();
				String artist = item.getArtist();
				String genre = item.getGenre();

				hasTitle = ((title != null) && (title.length() > 0) && !title.equals(describe));
				hasArtist = ((artist != null) && (artist.length() > 0));
				hasGenre = ((genre != null) && (genre.length() > 0));
				// The extra fields are joined in the order title, artist, genre, and a title that is the
				// name itself is not repeated. For example, name "Jazz" with title "Blue", no artist
				// and genre "Bop" gives "Jazz (Blue, Bop)".
				if (hasTitle || hasArtist || hasGenre) {
					describe = describe + " (";
					if (hasTitle) {
						describe = describe + title;
						if (hasArtist) {
							describe = describe + ", " + artist;
						}
						if (hasGenre) {
							describe = describe + ", " + genre;
						}
					} else if (hasArtist) {
						describe = describe + artist;
						if (hasGenre) {
							describe = describe + ", " + genre;
						}
					} else if (hasGenre) {
						describe = describe + genre;
					}
					describe = describe + ")";
				}

				// A shareable item also gets its URI appended after a space.
				if (item.isUriShareable()) {
					if (describe.length() > 0) {
						describe += " ";
					}
					describe += item.getUri();
				}
			} else {
				// With no title the URI alone is used, and a null or empty URI gives an empty
				// description.
				describe = item.getUri();
				if ((describe == null) || (describe.length() < 1)) {
					describe = "";
				} else {
					describe = item.getUri();
				}
			}
		} else {
			describe = "";
		}

		// The text is always wrapped in the listening_to string, so even a null item produces that
		// string with an empty argument.
		return getString(R.string.listening_to, describe);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that pos is a
	 * valid index, that the item is not a live stream and, for ringtones, that the device has a
	 * phone; each failure shows its own long toast. Only when all pass is SetRingtoneService
	 * started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int pos, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(pos) ? playlist.getItem(pos) : null);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the age limit along;
	 * onCreate sends 0 while track info is pending and 86400000 otherwise. The outcome is handled
	 * by the receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
	 */
	private void loadPlaylistIfStale(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.JalroVik.Audio160056.PlaylistManager.action.LOAD", null, this,
				Audio160056_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * back to the saved position. On a fresh start with a playlist and a bound service it plays
	 * track 0 if the service is idle or holds another playlist, then clears pendingStartup so this
	 * happens only once per launch.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160056);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// listIndex and listTop are written by savePlaybackPosition; both default to 0,
				// which is the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// pendingStartup is cleared only when the playlist and service are both present, so an
			// early call with no service leaves the autoplay check for a later call.
			if (pendingStartup && (playlist != null) && (audioService != null)) {
				boolean isThisService = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| !isThisService) {
					playTrack(0);
				}
				pendingStartup = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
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
	 * Applies the order to the activity playlist and to the service's playlist, shuffling each
	 * when shuffle is turned on, then updates the icon, stores the choice and shows the toast if
	 * one was given.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist service = null;
		if (audioService != null) {
			service = audioService.getPlaylist();
		}
		if (service != null) {
			service.setPlayOrder(playlistMode);
			if ((playlistMode == PlayOrder.SHUFFLE)) {
				// The service playlist is shuffled only when there is no activity playlist or it
				// does not match the activity playlist, which was shuffled just above.
				if ((playlist != null ? !service.matches(playlist) : true)) {
					service.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		// Save the selecting so it can be restored later
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				// commit returns once the value is stored, so a following getPlaylistMode already
				// sees the new order.
				editor.commit();
			}
		}

		// Show the message, if any
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any unknown repeat mode shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
	 * Unlike setPlaylistMode, the repeat mode is set on the service itself rather than on its
	 * playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Save the selecting so it can be restored later
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		// Show the message, if any
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is shown: pause when the caller reports the service running
	 * and the service holds this screen's playlist, play in every other case. Each button is
	 * looked up once and then cached.
	 */
	void updatePlayPauseButtons(boolean isServiceStarted) {
		boolean isRunning = isServiceStarted;
		if (isRunning) {
			isRunning = isPlaylistPlaying();
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isRunning) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isRunning) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for that URI.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True for a non-null string that differs from lastHtml; onPrepareDialog uses it to decide
	 * whether to fetch stream info for a live stream's URI.
	 */
	private boolean hasNewHtml(String html) {
		return (html != null) && (html.equals(lastHtml) == false);
	}

	/**
	 * Marks the position as current, hands the playlist to the service and sends it the play
	 * action with TRACK_INDEX. If the service is not bound yet, the same intent is used to bind;
	 * otherwise the seek bar is refreshed at once. Nothing is sent when the adapter has no item at
	 * that position or no service is connected.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem newItem = (AudioItem) getListAdapter().getItem(position);
		if ((newItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// Ask the playback service to play the selected track
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio160056.this, audioService.getClass());
			intent.putExtra("com.JalroVik.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the cached title view makes the next refreshSeekBar set the title from the
			// service again.
			trackTitleView = null;

			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * One Toast object is reused, so a quick second change replaces the shown text instead of
	 * queueing another toast.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	private TextView totalTimeView;

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Package-visible so the service receiver can make it visible again after a blink.
	 */
	TextView currentTimeView;

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Builds a playlist with only path, source, order, repeat mode and description, parks it in
	 * the playlist manager's static slot, and asks the manager to fill it from the four track
	 * resource arrays and save it afterwards. The spinner runs until PLAYLIST_EXPANDED or an
	 * expanding error arrives. If the builder returns null, a toast is shown and the list is
	 * refreshed from the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160056.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio160056_PlaylistManager.class);

		// Build the playlist
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setPath(expandTaskName).setSource(PlaylistSource.AUTOMATIC)

		// Set playlist mode (play order) and repeat mode
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())

				// Set description
				.setDescription(getClass().getName())

				.build();

		// setCurrentPlaylist must run before startService, because the manager reads the playlist
		// from that slot instead of from the intent.
		if (newPlaylist != null) {
			// Hand the playlist to the playlist manager
			Audio160056_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160056_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160056_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio160056_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160056_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", FILENAME);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private TextView trackTitleView;

	/**
	 * Also records the text in statusText, which the receivers compare with the no-track string
	 * and onSaveInstanceState keeps across recreation.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored preference wins, with OFF for a missing key. valueOf never returns null and
	 * throws on an unknown stored name, so the playlist, service and OFF fallbacks apply only when
	 * getSharedPreferences gives null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			repeat = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	/**
	 * Same lookup as getRepeatMode: the stored order, SEQUENTIAL when none is stored, and the
	 * fallbacks only when no preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset so updateListAdapter can scroll back to
	 * them; a list scrolled to row 12 with 30 pixels of it hidden above the top stores 12 and -30.
	 * The player state and current index are added when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int firstItem = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int top = (listView == null) ? 0 : listView.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstItem);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when a service is connected and its playlist matches this screen's, whether that
	 * playback is playing, paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaylistPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
			}
		}
		return isPlaylistPlaying;
	}

	/**
	 * Assumes a phone when no TelephonyManager is returned; PHONE_TYPE_NONE marks devices that
	 * cannot place calls.
	 */
	private boolean hasPhoneService() {
		boolean hasPhoneService = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasPhoneService = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasPhoneService;
	}

	/**
	 * Prefers the service's now-playing text plus a shareable URI, otherwise describes the
	 * playlist's current item, and falls back to the app name when both give nothing; the no-track
	 * placeholder is never shared as a title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && (trackTitle.equals(getString(R.string.no_track)) == false)) {
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.isUriShareable()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += currentItem.getUri();
			}
		} else if (playlist != null) {
			int currentTrack = playlist.getCurrentIndex();
			if (currentTrack != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				nowPlaying = describeNowPlaying(currentItem);
			}
		}
		if (nowPlaying.length() == 0) {
			String title = UiHelper.getAppName(this, themeId);
			nowPlaying = getString(R.string.listening_to, title);
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return share;
	}

	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	private boolean needRefreshAction;

	/**
	 * Before the options menu exists, refreshInProgress only records the request, and
	 * onCreateOptionsMenu shows the spinner once the refresh item is available.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the flag even without a menu, so a spinner requested earlier is not shown later.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	AudioItem gettingTrackInfoItem;
	InfoLoadTask trackInfoTask;

	volatile String lastHtml;

	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it after its
	 * initial 0, so list position and playlist index are the same.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	Playlist playlist;
	SeekBar seekBar;
	/**
	 * True only after a fresh onCreate; updateListAdapter consumes it to start track 0 once.
	 */
	boolean pendingStartup;

	String statusText;
	AudioCacheService audioCacheService;
	AudioService audioService;
	private boolean retainingInstance;
	private Parcelable listState;
	boolean autoPlayPending;

	/**
	 * Looks the seek bar up again on every call. When the service holds this playlist and has a
	 * track, the bar's maximum becomes the duration and its progress and the time texts come from
	 * the service position, with -1 for either value shown as 0:00. While playing, progressUpdater
	 * is scheduled one second later. For any other playlist the bar is simply disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentTime = TimeFormatter.format(currentPosition);
						setCurrentTime(currentTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						String duration = TimeFormatter.format(totalTime);
						setTotalTime(duration);
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on each refresh, and it is attached even
				// when the service has no track.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener55(this));
				// updatePlayPauseButtons additionally requires the service to hold this playlist
				// before showing pause.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so setCurrentPlaylist has to happen
	 * before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160056.PlaylistManager.action.SAVE", null, this,
				Audio160056_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", FILENAME);

		// Hand the playlist to the playlist manager
		Audio160056_PlaylistManager.setCurrentPlaylist(playlist);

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

	//
	// Button "click" handlers
	//

	@Override
	public void onClick(View view) {
		// Play resends the whole playlist to the service each time, so the service plays this
		// screen's list even if it last played another one.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes at the playlist's current index, or at index 0 when there is no
					// playlist.
					intent.putExtra("com.JalroVik.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// When the service holds another playlist, previous and next only move this
				// playlist's current index and redraw the rows; nothing starts playing.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, while repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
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

	//
	// Context menu handlers
	//

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id carries the list position and the group id selects the action; the
		// ringtone groups reuse RingtoneManager type values and the rest are fixed numbers. A
		// handled group returns true, and an id of -1 or an unknown group goes to the superclass.
		boolean handled = false;
		int pos = item.getItemId();
		if (pos != -1) {
			// listOffset turns the list position into a playlist index; onCreateContextMenu stores
			// the list position without it.
			pos += listOffset;
			switch (item.getGroupId()) {
			case RingtoneManager.TYPE_RINGTONE:
				if (ringtoneAllowed) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmAllowed) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareAllowed) {
					Intent share = null;
					if (playlist != null) {
						AudioItem selItem = playlist.getItem(pos);
						if (selItem != null) {
							String nowShowing = describeNowPlaying(selItem);
							if (nowShowing.length() == 0) {
								String typeStr = UiHelper.getAppName(this, themeId);
								nowShowing = getString(R.string.listening_to, typeStr);
							}
							share = new Intent(android.content.Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, nowShowing);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(pos);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						gettingTrackInfoItem = trackItem;
						// Dialog 3 is the progress dialog, and its onPrepareDialog starts fetching
						// info for gettingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(pos);
					if ((downloadItem != null) && downloadItem.isCacheable()
							&& !downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// A bound cache service is called directly; without one, the same
							// request is sent as a DOWNLOAD intent whose AUTOPLAY extra matches
							// the last argument here.
							audioCacheService.downloadItem(downloadItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.JalroVik.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.JalroVik.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(pos);
					if ((downloadItem != null) && downloadItem.isCacheable()
							&& !downloadItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadItem(downloadItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.JalroVik.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.JalroVik.extra.FROM_URI", downloadItem.getUri());
							intent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem cacheItem = playlist.getItem(pos);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(pos);
				break;
			case 15: // Play
				playTrack(pos);
				break;
			case 16: // Pause
				if (audioService != null) {
					if (playlist != null) {
						// Pause and stop act only on the row that is current in the service's
						// matching playlist; long-pressing any other row does nothing.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17: // Stop
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18: {
				// Resets saved progress to 0: for the current row of the playing playlist it also
				// seeks the service to 0, for any other row only the cache progress is cleared,
				// and the rows are redrawn when something changed. A missing service skips all of
				// this.
				boolean removed = false;
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(pos), 0);
							}
							removed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(pos), 0);
							removed = true;
						}
						if (removed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			case 19: // Delete cached file
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(pos);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(deleteItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.JalroVik.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.JalroVik.extra.FROM_URI", deleteItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result directly and so skip setting handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;

		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	//
	// Other event handlers
	//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub, and NO_ID keeps the inflated view's own
		// id instead of replacing it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewGroup.NO_ID);
			View musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						String textColor = "#bebebe";
						// A parse failure is caught, leaving the title in its default text colour.
						int textColorInt = ColorParser.parseColor(textColor);
						trackTitle.setTextColor(textColorInt);
					} catch (IllegalArgumentException e) {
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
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

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setupActionBar(ab, false, sHelper.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, ab, themeId);
		}

		ListView list = getListView();

		// Register context menu
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The alpha byte 0x7F makes the dark grey about half transparent over the background.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;
			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info counts as pending when an info fetch was under way or the info dialog was
			// open when the state was saved.
			trackInfoPending = (gettingTrackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// See if we're starting fresh or being recreated
		// after a device rotation.
		pendingStartup = (savedInstanceState == null);

		// See if a playlist has been cached/saved into a file
		if (!Audio160056_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine whether the playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio160056_track_types,
					R.array.Audio160056_track_files);

			if (playlistExpandable) {
				// Load the saved playlist; it may be at most a day old
				// unless track info is being shown.
				needRefreshAction = true;
				boolean isStale = (showingTrackInfo || trackInfoPending) == false;
				// isStale is true when no track info is pending, which gives a limit of 86400000
				// ms, that is 24 hours; otherwise 0 is sent.
				long maxAgeMillisecs = isStale ? 86400000L : 0L;
				loadPlaylistIfStale(maxAgeMillisecs);
			} else {
				// Load all track audio items from the pre-defined values
				// from resources.
				PlaylistExpander expander = new PlaylistExpander(this);
				// A playlist that cannot be expanded is built at once from the resource arrays, so
				// the list can be filled right away without the manager.
				playlist = expander.setPath(expandTaskName).setResources(this, R.array.Audio160056_track_files,
						R.array.Audio160056_track_titles, R.array.Audio160056_track_descriptions,
						R.array.Audio160056_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())

						// Set description
						.setDescription(getClass().getName())

						.build();
				updateListAdapter(list);
			}
		} else {
			// On recreation playlistExpandable comes from the saved state instead.
			if (savedInstanceState == null) {
				// If there's a playlist file, determine if
				// it can be expanded or not
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio160056_track_types,
						R.array.Audio160056_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio160056_PlaylistManager.isExpanding(this)) {
				// The playlist manager is still working, so
				// start the spinner
				showProgressIndicator();
			}
		}

		// Allow volume slider to control to "music" stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		// Determine current rotation
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Context menu items store the list position as their id and the action as their group, which
	 * onContextItemSelected decodes. Besides track info, only entries whose allowed flag is set
	 * are added, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem selItem = playlist.getItem(position);
				if (selItem != null) {
					menu.setHeaderTitle(selItem.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// Add ringtone, notification, and alarm
				// tones only if supported
				if (ringtoneAllowed && hasPhoneService()) {
					menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(RingtoneManager.TYPE_NOTIFICATION,
							info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				// Add Share menu item if supported
				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows track info in a layout kept in trackInfoView for onPrepareDialog to fill;
		// dialog 3 is an indeterminate progress dialog shown while the info loads.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater trackInfoViewFactory = LayoutInflater.from(this);
			trackInfoView = trackInfoViewFactory.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagClickListener56(this))
					.setOnCancelListener(new ResetFlagCancelListener56(this)).create();
			break;
		case 3:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelDialogListener56(this));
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
		// The share provider gets a share intent built from the state at menu creation time.
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Only show Refresh item if playlist can be reloaded
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refresh is needed, and a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showProgressIndicator();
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

		AudioService temp = audioService;
		// A running info task is cancelled with interruption allowed, and the frosting view's
		// drawables are released.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative results after adding listOffset are skipped, so header rows cannot start a
		// track.
		int track = position + listOffset;
		if (track >= 0) {
			playTrack(track);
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
			// The scroll position is saved before re-expanding so the rebuilt list opens at the
			// same place.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService temp = audioService;
			}
			// The toast is shown whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so the same item also goes on to UiHelper and
			// then to the superclass; the repeat items count as handled only when a playlist
			// exists.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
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
		}

		if (!handled) {
			if (UiHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// The scroll position is saved on every pause, so the next updateListAdapter can restore
		// it.
		savePlaybackPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each section from the trackInfo fields and hides its heading, line and
		// text when the field is null or empty; the title falls back to the no-title string.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0)) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null)
							&& (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null)
							&& (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View scHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (scHeading != null) {
							scHeading.setVisibility(View.VISIBLE);
						}
						if (scLine != null) {
							scLine.setVisibility(View.VISIBLE);
						}
						if (scText != null) {
							scText.setText(trackInfoShoutcast);
							scText.setVisibility(View.VISIBLE);
						}
					} else {
						if (scHeading != null) {
							scHeading.setVisibility(View.GONE);
						}
						if (scLine != null) {
							scLine.setVisibility(View.GONE);
						}
						if (scText != null) {
							scText.setVisibility(View.GONE);
						}
					}
					View descHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView descText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (descHeading != null) {
							descHeading.setVisibility(View.VISIBLE);
						}
						if (descLine != null) {
							descLine.setVisibility(View.VISIBLE);
						}
						if (descText != null) {
							descText.setText(trackInfoDescription);
							descText.setVisibility(View.VISIBLE);

							ScrollView scroller = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new ScrollViewRunnable56(this, scroller));
							}
						}
					} else {
						if (descHeading != null) {
							descHeading.setVisibility(View.GONE);
						}
						if (descLine != null) {
							descLine.setVisibility(View.GONE);
						}
						if (descText != null) {
							descText.setVisibility(View.GONE);
						}
					}
				}

			}
		} else if (id == 3) {
			// Dialog 3 starts loading info: no item posts an error runnable, a live stream fetches
			// stream data over HTTP unless its URI equals lastHtml, an asset is opened from the
			// assets under the playlist folder, and any other item is read by URI.
			if (gettingTrackInfoItem == null) {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable56(this));
				}
			} else {
				final AudioItem trackItem = gettingTrackInfoItem;
				if (trackItem.getType().isLiveStream()) {
					final String fromUri = trackItem.getUri();
					if (hasNewHtml(fromUri)) {
						final AudioItem targetItem = trackItem;
						gettingTrackInfoItem = targetItem;
						ItemLoadCallback56 callback = new ItemLoadCallback56(this, targetItem);
						HttpInfoTask task = new HttpInfoTask(callback);
						trackInfoTask = task;
						task.execute(fromUri);
					} else {
						// StreamInfo.empty makes setTrackInfo use the item title alone with empty
						// stream text.
						applyTrackInfo(trackItem, StreamInfo.empty());
					}
				} else {
					final AudioItem targetItem = trackItem;
					gettingTrackInfoItem = targetItem;
					ItemInfoCallback56 callback = new ItemInfoCallback56(
							this, targetItem);
					if (targetItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						try {
							String fileName = targetItem.getUri();
							String parentFolder = playlist != null ? playlist.getFolder() : null;
							if ((parentFolder != null)
									&& ("".equals(parentFolder) == false)) {
								// A folder "music" and file "a.mp3" open "music/a.mp3" from the
								// assets, while an empty or null folder leaves the file name
								// alone.
								fileName = parentFolder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							// When the asset cannot be opened, the pending info state is cleared
							// and the failure is reported through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ItemInfoRunnable56(
										this, targetItem));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(targetItem.getUri());
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// shuffleMode is true for SEQUENTIAL, in which case the off item is the one
				// checked.
				boolean shuffleMode = getPlaylistMode() == PlayOrder.SEQUENTIAL;
				MenuItem shuffleOn = subMenu
						.findItem(shuffleMode ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleOn != null) {
					shuffleOn.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int idToCheck;
				switch (repeat) {
				case OFF:
					idToCheck = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					idToCheck = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					idToCheck = R.id.repeat_mode_all;
					break;
				default:
					idToCheck = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatOn = subMenu.findItem(idToCheck);
				if (repeatOn != null) {
					repeatOn.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's stored status decides the action: EXPANDED
		// re-expands, SAVED reloads a file up to a day old, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio160056_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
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

		// The list scroll state restored in onRestoreInstanceState is applied once and then
		// dropped, so later resumes keep the user's scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The info dialog's scroll offset is stored only while the dialog is showing.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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

		ActionBar ab = getSupportActionBar();
		UiHelper.applyActionBarTheme(ab, themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to service if not bound already
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.JalroVik.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), unusedServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register receivers
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.JalroVik.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.JalroVik.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio160056$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.JalroVik.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.JalroVik.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio160056$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio160056$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// If audioService is still null here, the bar is just disabled.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save playlist
		if (playlistExpandable) {
			// The playlist is saved unless the manager is already saving or expanding it.
			if (!Audio160056_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
			playlistExpandTask = null;
		}

		// Unbind service
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			unbindService(unusedServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister receivers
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
		// The cached title view and seek bar are dropped, so the next start looks them up again
		// and refreshSeekBar sets the title from the service.
		trackTitleView = null;

		seekBar = null;
		hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempRef = audioService;
	}

	/**
	 * Clears the pending info request and posts the result to the UI handler, so info tasks can
	 * call this from their completion callbacks.
	 */
	void applyTrackInfo(AudioItem trackItem, StreamInfo streamInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ItemLoadRunnable55(this, trackItem, streamInfo));
		}
	}

	/**
	 * Fills the track info fields from the item and, if available, the
	 * stream's status information
	 */
	void setTrackInfo(AudioItem trackItem, StreamInfo streamInfo) {
		// Stream data puts the current song under the item title after a blank line and builds a
		// block of online state, current and unique listeners, peak, maximum and bitrate, one per
		// line. Artist, album and year are always cleared, and the description comes from the
		// item.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
			String newline = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = trackItem.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = trackItem.getTitle();
			}
			// A stream status of 0 counts as offline and any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = trackItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackItem.getDescription();
	}

}
