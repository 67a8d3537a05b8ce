/*
 * Shows a bundled audio playlist as a list with transport and mode controls, driving a bound
 * AudioService for playback and AudioCacheService for downloads. onCreate either builds the
 * playlist straight from resource arrays or, when it is expandable, asks
 * Audio160062_PlaylistManager to load or expand it; the manager's PLAYLIST broadcasts are turned
 * into calls on this activity by the receiver classes. onStart binds both services and registers
 * three receivers, and onStop undoes each, so service and receiver fields are live only between
 * those calls. Shuffle and repeat modes are stored in shared preferences and copied into the
 * activity's playlist and the service.
 */
package com.JalroVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio160062 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private Audio160062$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheSyncTask3 trackInfoTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog's text; onSaveInstanceState captures it while the
	 * dialog shows and onCreate restores it, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the dialog's content: setTrackInfo fills them, onPrepareDialog
	 * shows each non-empty one with its heading and hides empty ones, and they survive recreation
	 * through saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog is being prepared; set by the context menu, saved as GettingTrackInfo
	 * so a recreated activity knows a fetch was under way, and cleared by postTrackInfo, a failed
	 * asset open and onDestroy.
	 */
	AudioItem pendingTrack;
	/**
	 * Running info fetch started by onPrepareDialog; onDestroy cancels it.
	 */
	InfoLoadTask metadataTask;
	/**
	 * Compared with a live stream's URI by hasChangedHtml; an equal value skips the HTTP fetch.
	 * Volatile, so a write from another thread is visible here without locking.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the resource track list is expandable; then the playlist goes through the playlist
	 * manager, is saved in onStop and is fetched again in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only when onCreate gets no saved state; the first updateListView that finds a playlist
	 * and a service may start track 0 and then clears it, so auto-play happens at most once per
	 * fresh start.
	 */
	boolean needsSync;
	private boolean retainingConfig;
	/**
	 * List view state restored by onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Set only when onCreateOptionsMenu keeps the refresh item; null otherwise.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a showProgress call made before the refresh item existed, so onCreateOptionsMenu
	 * can show the spinner later; also kept across recreation.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every adapter position to form a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	Playlist playlist;
	InfoLoadTask activeTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle; the service receiver compares it with the no-track string,
	 * and it is saved and restored as StatusText.
	 */
	String statusText;
	/**
	 * Playback service; null before it is set and after onDestroy, so almost every use checks it
	 * first.
	 */
	AudioService audioService;
	private Audio160062$AudioServiceReceiver audioServiceReceiver;
	boolean playbackActive;
	AudioCacheService cacheService;
	private Audio160062$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it once from UiHelper.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Single reused toast, so rapid mode toggles replace the message instead of stacking toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBinding is raised whenever bindService is called here; onStart binds only when
	 * neither flag is set, and onStop unbinds both connections when either is set, then lowers
	 * both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Context-menu switches: ringtone, notification and alarm entries start off and share starts
	 * on; the same flag gates both adding an entry and acting on it.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	boolean timeShown = false;
	/**
	 * Created with the activity, so runnables posted to it run on the activity's thread.
	 */
	private final Handler handler = new Handler();
	/** Tracks the display rotation where onCreate() is called */
	private int displayRotation = -1;
	private ServiceConnection playbackConnection = new PlaybackConnection(this);
	private ServiceConnection downloadConnection = new CacheConnection(this);
	AutoHideTimer timeBlinker = new AutoHideTimer(new VisibilityBlinker(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service plays.
	 */
	Runnable seekBarUpdater = new ProgressUpdater2(this);

	/**
	 * Builds the share line for one item: the title followed by the non-empty artist, album and
	 * year in parentheses, then the URI when shareable, all inside the listening_to string.
	 * Without a title the URI alone is used, and with neither an empty string is formatted.
	 * Example: title "Intro", artist "A", no album, year "Y" gives "Intro (A, Y)".
	 */
	private String getNowPlayingText(AudioItem item) {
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
				// The URI is added only on the titled path; an untitled item already shows its
				// URI.
				if (item.isUriShareable()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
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
		return getString(R.string.listening_to, text);
	}

	/**
	 * Starts SetRingtoneService for the item at position after checks in this order: external
	 * storage mounted, playlist present, index valid, item not a live stream, and for type 1 a
	 * phone radio. Each failed check shows a long toast instead. type is 1, 2 or 4; any other
	 * value reaching getRingtoneTypeName throws.
	 */
	private void setRingtone(int position, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 1)
								.show();
					} else if (!hasTelephony() && type == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 1)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; callers pass 86400000 ms (one
	 * day) or 0 as the age limit. PlaylistManagerReceiver handles the LOADED or NOT_LOADED answer.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.JalroVik.Audio160062.PlaylistManager.action.LOAD", null, this,
				Audio160062_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160062_playlist.json");
		intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows playlist in the list, restores the saved scroll position and, once after a fresh
	 * start, may start playback. A null view makes the call do nothing.
	 */
	void updateListView(ListView view) {
		if (view != null) {
			// The adapter is created once; later calls only hand it the new playlist, so the list
			// keeps the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160062));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores what savePosition stored in this activity's private preferences; missing
			// keys scroll to the top.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Starts track 0 when the service is idle, or paused on a different list; a service
			// playing or paused on this list is left alone. needsSync is cleared either way.
			if (needsSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Fills the dialog fields for item, which must not be null. With real stream info the title
	 * gets the song title after a blank line, and the shoutcast block lists status, current and
	 * unique listeners, peak, max and bitrate, one per line; with null or the empty marker,
	 * compared by identity, only the item title is kept. Artist, album and year are always
	 * blanked, so dialog 2 hides those rows on this path.
	 */
	void setTrackInfo(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A stream status of 0 reads as offline, any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the fetch state, then posts the dialog update to handler, so the update runs on the
	 * handler's thread whichever thread calls this.
	 */
	void postTrackInfo(AudioItem item, StreamInfo info) {
		metadataTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlaybackStartRunnableV3(this, item, info));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; a missing indicator view is skipped.
	 */
	private void updateShuffleIcon(PlayOrder order) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (order) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the order on the activity's playlist and on the service's playlist, shuffling each that
	 * becomes SHUFFLE, then updates the icon, stores PLAYLIST_MODE for getShuffleMode and shows
	 * message when non-empty.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// If both references are the same object it was shuffled above already, so it is not
			// shuffled a second time; with no activity playlist the service list is always
			// shuffled.
			if (order == PlayOrder.SHUFFLE && (playlist != null ? servicePlaylist != playlist : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(order);
		SharedPreferences preferences = getSharedPreferences("com.JalroVik.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity playlist, updates the icon and stores
	 * REPEAT_MODE, which getRepeatMode reads back first.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.JalroVik.AudioActivity", 0);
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

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing this activity's own
	 * playlist.
	 */
	void updatePlayButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		// Buttons are looked up on first use and cached for the activity's life, unlike
		// trackTitleView and seekBar, which onStop drops.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service maps it to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value counts as unchanged, so a live stream with a null URI gets empty info without a
	 * fetch.
	 */
	boolean hasChangedHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * Selects index, gives the service the whole playlist and sends its play action with
	 * TRACK_INDEX. The list adapter must already be set and index inside its range, because
	 * getItem is called on it directly. Nothing is sent without a service or when the adapter item
	 * is null.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar refresh the title from the
			// service.
			trackTitleView = null;
			// Without a completed bind, the play intent is also bound so the connection can
			// deliver the service; otherwise the seek bar is redrawn now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playbackConnection, 1);
			} else {
				updateSeekBar();
			}
		}
	}

	/** Hands a freshly loaded playlist to the service, keeping its current track if it is the same list. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetCache();
				// A different service list is replaced only when it matches the new one; otherwise
				// this returns and the service keeps its list untouched.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Carries the playing position over: keep the service list's index if it still
					// points at the service's current item, else find that item in the new list by
					// object and then by URI. Example: service index -1 with its current item at
					// position 4 of the new list gives 4; an item found neither way gives -1, and
					// the new list's own index stays.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
				// The new list takes over the service's player state, so its rows show the same
				// status.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, which installs the new list with no
			// index carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// Created once with empty text and short duration, then given new text for every
				// message.
				toast = Toast.makeText(this, "", 0);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Labels for types 1, 2 and 4; any other value, 3 included, throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case 1:
				name = getString(R.string.ringtone);
				break;
			case 2:
				name = getString(R.string.notification_sound);
				break;
			case 4:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Views are looked up on first use and cached; a layout without the view makes the call do
	 * nothing.
	 */
	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds a playlist from the bundled path with the stored modes and publishes it through the
	 * manager's static setCurrentPlaylist before sending EXPAND with the four resource arrays, the
	 * JSON filename and the save flag. The spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160062.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio160062_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setPath("Audio160062/playlist_630410_620729_160062")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expanded != null) {
			Audio160062_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160062_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160062_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio160062_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160062_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160062_playlist.json");
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// If the builder returns null, the list is redrawn with the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			updateListView(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so receivers and saved state still see
	 * the text.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences with OFF as default. A non-null preferences object
	 * always yields a mode or throws on an unknown stored name, so the playlist and service
	 * fallbacks run only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.JalroVik.AudioActivity", 0);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences preferences = getSharedPreferences("com.JalroVik.AudioActivity", 0);
		if (preferences != null) {
			order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListView, plus the playlist's
	 * player state and current index, in this activity's private preferences. Example: row 12
	 * scrolled 30 px above the top stores listIndex 12 and listTop -30; with no child row the
	 * offset is 0.
	 */
	private void savePosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * Gate for all service-driven UI: true only when both the service and the activity playlist
	 * exist and the service's playlist matches this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Restores full visibility after stopping the blinker, so the clock is not left in whatever
	 * state the blinker last set. Does nothing until the time view has been looked up.
	 */
	void stopTimeBlinking() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager counts as having telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}

	/**
	 * Share text in order of preference: the service's now-playing text, unless it is the no-track
	 * placeholder, plus a shareable URI; else the activity playlist's current item through
	 * getNowPlayingText; else listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShareable()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, UiHelper.getAppName(this, themeId)) : text;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view; before the menu exists it only
	 * sets progressPending.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Clears progressPending too, so a spinner requested before the menu existed will not appear
	 * later.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Always looks the seek bar up again, since onStop drops it. Enabled only while
	 * isPlayingPlaylist holds; with a track it sets max to the duration, shows position and total
	 * time (0:00 when either is -1) and, while playing, posts seekBarUpdater one second later.
	 * Each call also attaches a fresh SeekBarListener3 and syncs the play and pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view means playTrack or onStop dropped it, so the title is
					// refreshed from the service.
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
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the playlist through the manager's static slot before sending SAVE with the JSON
	 * filename.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.JalroVik.Audio160062.PlaylistManager.action.SAVE", null, this,
				Audio160062_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160062_playlist.json");
		Audio160062_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Redraws both icons from the stored modes, not from the playlist object.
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
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play always reinstalls the activity's playlist in the service and starts its current
			// index, or 0 without a playlist, even if the service held another list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.JalroVik.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service holds this list the service changes track; otherwise only the
				// local playlist's selection moves and the rows redraw.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles the order; the toast text names the new state.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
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
	 * Context items carry the adapter position as item id and the action as group id; listOffset
	 * turns the id into a playlist index. A handled group returns true even when its switch is off
	 * or a lookup fails; unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(position, 1);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(position, 2);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(position, 4);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								String text = getNowPlayingText(item);
								String shareText = text.length() == 0
										? getString(R.string.listening_to, UiHelper.getAppName(this, this.themeId))
										: text;
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 1).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Stores the item and opens progress dialog 3; onPrepareDialog starts the fetch
				// from pendingTrack.
				case 6:
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							item.getType().isLiveStream();
							pendingTrack = item;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 download a cacheable, non-stream item, differing only in the
				// last flag and the AUTOPLAY extra; without a bound cache service the request is
				// sent as an intent to AudioCacheService.
				case 11:
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
								intent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
								intent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause and stop act only on the row that is current in a list the service holds.
				case 16:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Rewinds a row: the playing row seeks to 0 and its cached progress resets; any
				// other row only resets cached progress, which needs the cache service. Rows
				// redraw only if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the item's cached file, directly or by intent when no cache service is
				// bound.
				case 19:
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (cacheService != null) {
								cacheService.deleteItem(item.getUri());
							} else {
								Intent intent = new Intent("com.JalroVik.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.JalroVik.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the control bar into the stub; inflated id -1 is View.NO_ID, so the inflated
		// layout keeps its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		// Every transport and mode control routes clicks to onClick, which dispatches by view id.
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = UiHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo;
		// Restores dialog, title and progress state written by onSaveInstanceState.
		// restoringTrackInfo becomes true when a fetch was pending or the track-info dialog was
		// open.
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrack != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// Only a fresh start may auto-play; see updateListView.
		needsSync = savedInstanceState == null;
		// With no load or expansion under way, an expandable list is requested from the saved file
		// with a one-day limit, or 0 when track info is showing or being restored; otherwise the
		// playlist is built from the resource arrays and shown at once.
		if (!Audio160062_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio160062_track_types,
					R.array.Audio160062_track_files);
			if (playlistExpandable) {
				this.needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setPath("Audio160062/playlist_630410_620729_160062")
						.setResources(this, R.array.Audio160062_track_files, R.array.Audio160062_track_titles,
								R.array.Audio160062_track_descriptions, R.array.Audio160062_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// A request is already running and its broadcast brings the list. A fresh start still
			// recomputes the expandable flags, and the spinner shows during an expansion.
			if (savedInstanceState == null) {
				this.needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio160062_track_types, R.array.Audio160062_track_files);
			}
			if (Audio160062_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so volume keys adjust media volume here.
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Adds listOffset for the lookup but registers items with the raw position, because
		// onContextItemSelected adds listOffset again. Items are added only for a valid index;
		// track info needs a non-null item, and the ringtone entry also needs telephony.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Ids: 0 about, 2 track info with its view kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState, 3 indeterminate progress while info loads, cancellable through
	 * CancelTaskListener3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
						.setOnCancelListener(new CancelDismissListener(this)).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener3(this));
				break;
			}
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
		// The share intent is built once here, so the provider shares the track current at menu
		// creation.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item stays only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		inflater.inflate(R.menu.default_options_menu, menu);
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
	 * Cancels a running info fetch and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes are ignored; others play at once.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Unhandled items fall through to UiHelper and then the superclass. The shuffle items apply
	 * the mode but report false, so they also pass on; repeat items report false only without a
	 * playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
				handled = true;
				break;
			// The scroll position is saved before expanding again, so updateListView can return to
			// it.
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			// This item always ends in the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, 1).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves scroll position and playlist state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2: for artist, album, year, shoutcast and description, the heading, divider and
		// text show only when the value is non-empty and are GONE otherwise; an empty title shows
		// the no-title string. Nothing changes unless showingTrackInfo is set and the view exists.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted to the scroll view, so the scroll runs after the new text is laid
						// out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingTrack: live streams query stream info over HTTP
			// unless hasChangedHtml reports the URI unchanged, which posts empty info at once;
			// assets read metadata from the asset file; other items use StreamInfoTask. Each task
			// is kept in metadataTask so onDestroy can cancel it.
			AudioItem item = pendingTrack;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (hasChangedHtml(item.getUri())) {
						pendingTrack = item;
						StreamListener listener = new StreamListener(this, item);
						HttpInfoTask task = new HttpInfoTask(listener);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingTrack = item;
					InfoResultHandler listener = new InfoResultHandler(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						metadataTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// A failed asset open clears the fetch state and posts
							// InfoDialogRunnable for the item instead.
							e.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new InfoDialogRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// No pending item: post the error runnable.
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, follows the manager's last status: EXPANDED expands again from
	 * resources, SAVED reloads the file with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio160062_PlaylistManager.getStatus(this);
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
		// Held until onResume applies it once.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves what onCreate and onRestoreInstanceState read back under the same keys.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it shows; otherwise no
		// TrackInfoScrollY is written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds the playback service with its START action and the cache service unless a bind is
		// done or pending; flag 1 is BIND_AUTO_CREATE, creating each service if needed.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.JalroVik.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, 1);
			bindService(new Intent(this, AudioCacheService.class), downloadConnection, 1);
		}
		// Each receiver registers only when its field is null, and onStop unregisters and clears
		// it, so every registration pairs with one onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
			filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			filter.addAction("com.JalroVik.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio160062$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio160062$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.JalroVik.Audio160062.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.JalroVik.Audio160062.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio160062$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Redraws the controls last, after the receivers are in place.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio160062_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Both connections are unbound together, guarded by the combined flags.
		if (serviceBound || serviceBinding) {
			unbindService(playbackConnection);
			unbindService(downloadConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropped views are looked up again by setTrackTitle and updateSeekBar after a restart.
		trackTitleView = null;
		seekBar = null;
		// Hiding also clears progressPending, so a pending spinner does not survive the stop.
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
