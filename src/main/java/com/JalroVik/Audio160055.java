/*
 * Shows a fixed audio playlist in a list with player controls. It drives playback through a bound
 * AudioService and downloads through a bound AudioCacheService. When the playlist is expandable,
 * Audio160055_PlaylistManager loads it from, or expands it into, a saved JSON file, and the
 * manager's broadcasts come back through the playlist receiver; otherwise the list is built
 * straight from resource arrays. onStart binds both services and registers three receivers, and
 * onStop saves the list, unbinds and unregisters, so all service and broadcast work falls between
 * those calls. Shuffle and repeat modes persist in shared preferences and are pushed into both the
 * activity's and the service's playlists.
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

public class Audio160055 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean sEnabled = true;

	/**
	 * Shared by every instance; asked whether the action bar shows home-as-up for the "list"
	 * screen.
	 */
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();

	private static final String LIST_FILENAME = "Audio160055";
	/**
	 * Gives "Audio160055_playlist.json", the file name sent to the playlist manager for loading,
	 * saving and expanding.
	 */
	private static final String PLAYLIST_FILENAME = LIST_FILENAME + "_playlist.json";
	/**
	 * Shuffle and repeat modes live in this named preferences file; the list scroll position goes
	 * to the activity's own getPreferences(0) file instead.
	 */
	private static final String PREFS_NAME = "com.JalroVik.AudioActivity";

	/**
	 * Maximum age of a saved playlist (in milliseconds) before it is loaded
	 * again.
	 */
	private static final long PLAYLIST_CUTOFF_MILLISECONDS = 86400000; // 24
																		// hours

	private Audio160055$PlaylistManagerReceiver mPlaylistReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheStateTask55 expandTask;
	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that dialog
	 * shows.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState only while the dialog
	 * shows and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The track info strings are filled by setTrackInfo, shown by dialog 2 and carried across
	 * restarts through the instance state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before showDialog(3), and cleared by
	 * showTrackInfo, on an asset open failure and in onDestroy. A non-null value is saved, so
	 * onCreate knows a fetch was under way.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running info task, replaced by each fetch started in onPrepareDialog and cancelled in
	 * onDestroy.
	 */
	InfoLoadTask infoLoader;
	/**
	 * Compared by isNewHtml against a live stream's uri to decide whether to fetch its metadata;
	 * saved under the "LastBad7Html" key.
	 */
	volatile String last499Html;
	/**
	 * Chooses between the playlist manager path and building the list directly from resource
	 * arrays; also gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a create without saved state; refreshList uses it for one auto-play and then
	 * clears it.
	 */
	boolean initialLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	/**
	 * List view scroll state taken in onRestoreInstanceState or onSaveInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;

	// UI
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made while refreshMenuItem was still null, so onCreateOptionsMenu
	 * can replay it; kept across restarts.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable lists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list view positions to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * The activity's list; replaced wholesale by the playlist receiver when the manager loads or
	 * expands one.
	 */
	Playlist playlist;
	InfoLoadTask listLoader;
	/**
	 * Looked up again by every updateSeekBar call and dropped in onStop.
	 */
	SeekBar seekBar;
	TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	private TextView mTrackTitleView;
	private ImageView mFrostingView;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * The last text given to setTrackTitle; the receivers compare it with the no-track string
	 * before clearing the title.
	 */
	String statusText;
	/**
	 * Null while no service is connected and cleared in onDestroy; most player actions check it
	 * first.
	 */
	AudioService mBoundService;
	private Audio160055$AudioServiceReceiver mActivityReceiver;
	boolean mCacheIsBound;
	AudioCacheService mAudioCacheService;
	private Audio160055$SetRingtoneReceiver mRingtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single toast is reused, its text replaced for each message.
	 */
	private Toast mToast = null;
	/**
	 * onStart binds only when neither this nor mBindRequested is set, and onStop unbinds when
	 * either is set, so each start binds at most once.
	 */
	boolean mIsBound = false;
	private boolean mBindRequested = false;
	/**
	 * These flags are set only here and gate the matching context menu entries and handlers.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	boolean mCacheBindRequested = false;
	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	// Access to the services.
	private ServiceConnection mConnection = new AudioServiceConnection55(this);
	/**
	 * Passed to bindService in onStart and to unbindService in onStop for the cache service.
	 */
	private ServiceConnection mCacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * Started when playback pauses and stopped by showCurrentTime.
	 */
	AutoHideTimer mTimeBlinker = new AutoHideTimer(new TimeBlinkRunnable(this));
	// The blink phase: whether the next tick shows the current time.
	boolean mTimeShown;

	// update the seek bar while we're playing.
	Runnable mUpdateProgress = new ProgressUpdaterRunnable(this);

	/**
	 * Builds the "listening to" text for an item: title, album, artist and
	 * year, or the url when there is no title.
	 */
	private String describeItem(AudioItem item) {
		// A null item leaves the name empty, which still yields the listening_to text with an
		// empty name.
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name != null && name.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();

				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null
						&& artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				// Extras go in one parenthesis in album, artist, year order. For example, title
				// "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)".
				if (hasAlbum || hasArtist || hasYear) {

					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasArtist) {
						name += artist;
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasYear) {
						name += year;
					}
					name += ")";
				}

				// A shareable uri follows the title after a space.
				if (item.isUriShareable()) {
					if (name.length() > 0) {
						name += " ";
					}

					name += item.getUri();
				}

			} else {
				// With no title the uri stands alone and is not appended again; a null uri becomes
				// empty.
				name = item.getUri(); // if no name, show url
				if (name == null || name.length() <= 0) {
					name = "";
				}
			}
		}

		return getString(R.string.listening_to, name);
	}

	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
	 * Each failed check shows its own toast: external storage mounted, a playlist present, a valid
	 * index, not a live stream and, for ringtones only, a phone radio. type must be one of the
	 * three RingtoneManager types, or getTypeLabel throws while building a toast.
	 */
	private void setAsSound(int position, int type) {

		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			AudioItem item = null;

			if (playlist != null) {

				// An invalid position leaves item null and falls to the error toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {

					if (item.getType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {

						// The service gets the item, the playlist folder and the type; its
						// RINGTONE_SET and ERROR broadcasts go to SetRingtoneReceiver.
						Intent svc = new Intent(this,
								com.JalroVik.SetRingtoneService.class);
						svc.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
						svc.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						svc.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", type);

						startService(svc);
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
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long age) {

		// The age goes out as the maximum age extra. onCreate sends 0 while track info is being
		// restored and the 24-hour cutoff otherwise. The manager's broadcasts come back through
		// the playlist receiver.
		Intent intent = new Intent(
				"com.JalroVik.Audio160055.PlaylistManager.action.LOAD", null, this,
				Audio160055_PlaylistManager.class);
		final String filename = PLAYLIST_FILENAME;

		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
				age);

		startService(intent);

	}

	/**
	 * Binds the activity's playlist to the list and restores the saved scroll position. On the
	 * first load after a fresh create with a connected service, it may also start track 0. A null
	 * list view does nothing.
	 */
	void refreshList(ListView l) {

		if (l != null) {

			// The first call creates the adapter; later calls only swap its playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio160055));
			} else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null)
			{
				// Values written by savePreferences; both default to 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);

			}

			// auto play
			if (initialLoad && playlist != null
					&& mBoundService != null) {
				boolean consistentLists = playlist.matches(
						mBoundService.getPlaylist());

				// Reads as isIdle || (isPaused && !consistentLists). An idle service always starts
				// track 0, a service paused on a different list does too, and one paused on this
				// list stays paused.
				if (mBoundService.isIdle()
						|| mBoundService.isPaused()
						&& !consistentLists) {
					playTrack(0);
				}

				// Cleared only when a service was connected, so a refresh that runs before binding
				// completes leaves auto-play pending.
				initialLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields from an item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by identity, as the marker for no metadata. Live metadata
		// puts the song title two line breaks under the item title and adds status, listener and
		// bitrate lines. Artist, album and year are always cleared, so dialog 2 hides those rows.
		// item must not be null.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any non-zero stream status reads as online.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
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
	 * Called when a fetch ends. It clears the in-flight task and item first, then posts
	 * ShowTrackInfoRunnable55 so the display runs later on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, StreamInfo streamInfo) {

		infoLoader = null;
		gettingTrackInfoItem = null;

		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable55(this, item,
					streamInfo));
		}
	}

	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// SEQUENTIAL and any other order show the off icon; only SHUFFLE shows the on icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets play order for current playlist. If our current playlist is not the same one that the service is playing 
	 * then we do the same with the service's playlist.
	 * @param playOrder the new play order
	 */
	private void setShuffleMode(PlayOrder playOrder, String toast) {

		// The activity's list is reshuffled every time shuffle is chosen, even when it was already
		// on.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playlist != null && playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}

		}
		
		Playlist servicePlaylist = null;
		
		if (mBoundService != null) {
			servicePlaylist = mBoundService.getPlaylist();
		}
		
		// The service's list takes the same order, but is reshuffled only when it does not match
		// the activity's list or the activity has none. A matching service list keeps its current
		// order.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.matches(playlist))
					{
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

		// Stored as the enum name under PLAYLIST_MODE, where getShuffleMode reads it back.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		// A null or empty toast keeps the change silent, as the options menu paths use it.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Any mode other than ONE_TRACK and ALL_TRACKS shows the off icon.
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}

	}

	/**
	 * Both indicators follow the getters, which read preferences before any playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void setRepeatMode(RepeatMode repeatMode, String toast) {

		// Unlike shuffle, repeat goes to the service itself rather than to its playlist, and
		// nothing is reordered.
		if (mBoundService != null) {
			mBoundService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		// update prefs
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name under REPEAT_MODE for getRepeatMode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shows or hides play/pause buttons.
	 * 
	 * @param isPlaying
	 *            if True and this playlist is playing, the regular play
	 *            button is hidden and a pause button is shown. Otherwise, the
	 *            reverse occurs.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// The pause button shows only when playing and the service's list matches this one;
		// otherwise the play button shows. When both views exist, exactly one is visible.
		final boolean playlistIsPlaying = isPlaying && isPlayingPlaylist();

		// Buttons are looked up once and cached.
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}

		if (mPlayButton != null) {
			if (playlistIsPlaying) {
				mPlayButton.setVisibility(View.GONE);
			} else {

				mPlayButton.setVisibility(View.VISIBLE);
			}
		}

		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (mPauseButton != null) {
			if (playlistIsPlaying) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {

				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given cache entry has been downloaded.
	 */
	boolean isCached(String uri) {
		// False without a connected cache service or with a null or empty uri; otherwise checks
		// for the file at the service's path for the uri.
		return mAudioCacheService != null && uri != null && uri.length() > 0
				&& new File(mAudioCacheService.getFilePath(uri)).exists();
	}

	boolean isNewHtml(String html) {
		// True for any non-null value that differs from last499Html; while last499Html is null,
		// every non-null value counts as new.
		return html != null
				&& !html
						.equals(last499Html);
	}

	/**
	 * Marks the index current, hands the whole list to the service and sends the play action with
	 * the index. The list adapter must already exist, since its item decides whether anything is
	 * played. With no connected service nothing is sent.
	 */
	void playTrack(final int which) {

		if (playlist != null) {
			playlist.setCurrentIndex(which);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(
				which);
		if (item != null) {
			// connected, start playing

			if (mBoundService != null) {

				mBoundService.setPlaylist(playlist);

				mBoundService.refresh();
				// Auto-play is turned off, and the explicit play intent starts the track.
				mBoundService.setAutoPlay(false);

				final Intent intent = new Intent(
						mBoundService.getPlayAction(), null, this,
						mBoundService.getClass());
				intent.putExtra("com.JalroVik.extra.TRACK_INDEX", which);
				startService(intent);

				// reset
				mTrackTitleView = null;

				// Dropping mTrackTitleView just above makes updateSeekBar fetch the now-playing
				// text again, since it sets the title only while that view is null. When not yet
				// bound, the same intent binds the service; once bound, the seek bar is refreshed
				// at once.
				if (!mIsBound) {
					mBindRequested = true;
					bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Passes a new playlist to the service, keeping the track the service is
	 * on when the lists are equivalent.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Hands a new list to the service while keeping the track the service is on. When the
		// service holds another, matching list object, its current item is looked up in the new
		// list. For example, if service index 3 no longer holds the service's current item, and
		// that item is found at 5 by equality or else by uri, 5 becomes the new list's index. A
		// service list that does not match ends the call without passing the new list.
		if (mBoundService != null && newPlaylist != null) {
			Playlist servicePlaylist = mBoundService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetCache();
				// Compares with the activity's playlist field, not newPlaylist; when the service
				// already holds that object, only the player state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// An index of -1, or one that no longer points at the service's current item,
					// triggers the search; otherwise the stored index is reused.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									mBoundService.getCurrentItem())) {
						AudioItem item = mBoundService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state.
				newPlaylist.setPlayerState(mBoundService.getState());
			}
			// A service with no list gets the new list without any index copying.
			mBoundService.setPlaylist(newPlaylist);
			mBoundService.refresh();
		}
	}

	/**
	 * Shows a brief message.
	 * 
	 * @param message
	 *            the message to show
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (mToast != null) {

				mToast.setText(message);
				mToast.show();
			}
		}
	}

	private String getTypeLabel(int type) {
		String typeLabel = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			// Any type outside the three RingtoneManager sound types throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeLabel;
	}

	/**
	 * Sets the total time in the time view.
	 * 
	 * @param total
	 *            the time to show
	 */
	private void setTotalTime(String total) {
		if (mTotalTimeView == null) {
			mTotalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (mTotalTimeView != null) {
			mTotalTimeView.setText(total);
		}
	}

	/**
	 * Sets the current time in the time view.
	 * 
	 * @param current
	 *            the text to show
	 */
	final void setCurrentTime(String current) {
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(current);
		}
	}

	/**
	 * Expands the playlist using the playlist manager.
	 */
	final void expandPlaylist() {
		// The service intent uses the application context.
		final Intent intent = new Intent(
				"com.JalroVik.Audio160055.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio160055_PlaylistManager.class);

		// The expanded list is built with the current shuffle and repeat modes and set as the
		// manager's current list before the intent goes out. The intent adds the resource arrays
		// describing the tracks and asks for a save afterwards. The result comes back as
		// PLAYLIST_EXPANDED at the playlist receiver.
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setPath("Audio160055/" + "playlist_630410_620729_160055")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (expandedPlaylist != null) {
			Audio160055_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio160055_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio160055_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio160055_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio160055_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			// Progress stays on until the receiver calls hideProgress after PLAYLIST_EXPANDED or
			// an expansion error, or until onStop.
			showProgress();
		} else {
			// Without a built list, the current one is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {

		// statusText is updated even when the view is missing, so the receivers' comparisons still
		// see the latest title.
		statusText = title;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (mTrackTitleView != null) {
			mTrackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {

		RepeatMode rptMode = null;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			// Preferences default to OFF; valueOf throws if the stored name matches no mode.
			String rpt = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			rptMode = RepeatMode.valueOf(rpt);
		}

		// valueOf never returns null, so the playlist and service fallbacks run only when no
		// preferences object is returned.
		if (rptMode == null) {
			if (playlist != null) {
				rptMode = playlist.getRepeatMode();
			} else if (mBoundService != null) {
				rptMode = mBoundService.getRepeatMode();
			} else {
				rptMode = RepeatMode.OFF;
			}
		}

		return rptMode;
	}

	final PlayOrder getShuffleMode() {

		PlayOrder playOrder = null;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			String shuffleMode = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default under PLAYLIST_MODE.
			playOrder = PlayOrder.valueOf(shuffleMode);
		}

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (mBoundService != null) {
				playOrder = mBoundService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Saves the list position and the playlist state.
	 */
	private void savePreferences() {
		// The index is the first visible row and top its pixel offset, and refreshList restores
		// both with setSelectionFromTop. For example, row 12 scrolled 30 pixels up saves 12 and
		// -30.
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// An empty list has no child, so top falls back to 0.
		final int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// Playlist state goes into the same file only when a list exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// False when no service is connected or the activity has no list.
		return mBoundService != null && playlist != null
				&& playlist.matches(mBoundService.getPlaylist());
	}

	/**
	 * Stops the timer and shows the current time.
	 */
	void showCurrentTime() {
		// Does nothing, the timer included, until setCurrentTime has looked up the time view.
		if (mTimeBlinker != null && mCurrentTimeView != null) {
			mTimeBlinker.stop();
			mCurrentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneAvailable() {
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as available; only PHONE_TYPE_NONE rules a phone out.
		boolean available = phoneManager == null
				|| phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return available;
	}

	/**
	 * Creates a share intent.
	 * 
	 * @return a share intent for what we're playing or going to play, or a
	 *         generic one if we're not playing anything
	 */
	private Intent createShareIntent() {

		String playing = "";
		// Prefers what the service plays: its now-playing text, unless it is the no-track string,
		// plus a shareable uri. Without a service track, it describes the activity's current item.
		if (mBoundService != null && mBoundService.hasTrack()) {

			String title = mBoundService.getNowPlayingText();

			boolean titled = title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track));
			if (titled) {
				playing = getString(R.string.listening_to, title);
			}

			AudioItem item = mBoundService.getCurrentItem();
			if (item != null && item.isUriShareable()) {
				if (playing.length() > 0) {
					playing += " ";
				}

				playing += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			playing = describeItem(playlist.getCurrentItem());
		}

		// Falls back to the app name when neither source gave any text.
		if (playing.length() == 0) {
			playing = getString(R.string.listening_to,
					UiHelper.getAppName(this, themeId));
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, playing);

		return share;
	}

	/**
	 * Shows progress.
	 */
	private void showProgress() {
		// Without the refresh item, the request is kept in progressPending, which
		// onCreateOptionsMenu replays.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	void resetSeekBar() {
		// Unlike updateSeekBar, this looks the bar up only when none is cached.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Hides the progress indicator.
	 */
	final void hideProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Clearing the flag stops a later menu creation from showing progress again.
		progressPending = false;
	}

	/**
	 * Called while service is playing (or about to play) the current playlist.
	 */
	final void updateSeekBar() {

		// The bar is looked up anew on each call, and is enabled only when the service plays this
		// activity's list.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (mBoundService != null && isPlayingPlaylist()) {

				seekBar.setEnabled(true);

				if (mBoundService.hasTrack()) {
					// The maximum is the duration, so progress and duration share the unit that
					// TimeFormatter formats.
					seekBar.setMax(mBoundService.getDuration());
					// update track title

					if (mTrackTitleView == null) {
						setTrackTitle(mBoundService.getNowPlayingText());
					}

					// A position of -1 shows as 0:00 with empty progress.
					final int currentPosition = mBoundService.getPosition();
					// update progress
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter
								.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					final int total = mBoundService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}

					// The progress runnable is scheduled one second out only while playing.
					if (mBoundService.isPlaying()) {
						seekBar.postDelayed(mUpdateProgress, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener replaces the old one on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener55(this));

				updatePlayPauseButtons(mBoundService
						.isPlaying());
			} else {
				seekBar.setEnabled(false);

			}
		}
	}

	final void savePlaylist() {

		Intent intent = new Intent("com.JalroVik.Audio160055.PlaylistManager.action.SAVE",
				null, this, Audio160055_PlaylistManager.class);
		final String filename = PLAYLIST_FILENAME;
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);

		// The save intent carries only the file name, so the activity's list is set as the
		// manager's current list before the intent goes out.
		Audio160055_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Starts the timer used while paused.
	 */
	void startTimeBlinking() {
		if (mTimeBlinker != null) {
			mTimeBlinker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// The helper runs before the superclass handles the back press.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();

	}

	/** A call-back for the player controls. */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play: {
				if (mBoundService != null) {

					// Play resends the list and asks for its current index, or 0 without a list.
					mBoundService.setPlaylist(playlist);
					mBoundService.refresh();

					final Intent intent = new Intent(
							mBoundService.getPlayAction(), null, this,
							mBoundService.getClass());

					final int request = playlist != null ? playlist
							.getCurrentIndex() : 0;

					intent.putExtra("com.JalroVik.extra.TRACK_INDEX",
							request);
					intent.putExtra("com.JalroVik.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
				break;
			}
			case R.id.pause: {
				if (mBoundService != null) {
					final Intent intent = new Intent(
							mBoundService.getPauseAction(), null, this,
							mBoundService.getClass());

					startService(intent);
				}
				break;
			}
			case R.id.stop:
				if (mBoundService != null) {
					final Intent intent = new Intent(
							mBoundService.getStopAction(), null, this,
							mBoundService.getClass());

					startService(intent);
				}

				break;
			case R.id.prev:
				// When the service plays this list, it moves to the previous track itself;
				// otherwise only the activity's index moves and the rows redraw.
				if (isPlayingPlaylist()) {
					final Intent svc = new Intent(mBoundService.getPreviousAction(), null,
							this, mBoundService.getClass());
					startService(svc);
				} else if (playlist != null) {
					playlist.previous();
					// refresh list
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.next:
				// Next works the same way, with a manual advance of the activity's list.
				if (isPlayingPlaylist()) {
					final Intent svc = new Intent(mBoundService.getNextAction(), null,
							this, mBoundService.getClass());
					startService(svc);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					// refresh list
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				break;
			// The toggle reads the stored mode, not the playlist's own.
			case R.id.indicator_shuffle_box:
				// Toggle shuffle mode
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				// Toggle repeat mode
				final RepeatMode repeat = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));

					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));

					break;
				}
				default:
					break;
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Processes the selected item.
	 * 
	 * @param item
	 *            the selected item
	 * @return true if the item was processed, false otherwise
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		// onCreateContextMenu uses the row's list position as the item id and the action as the
		// group id; listOffset turns the position into a playlist index.
		int index = item.getItemId();
		// An id of -1 goes to the superclass.
		if (index != -1) {
			index += listOffset;

			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled)
				{
					Intent share = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {

							String name = describeItem(audioItem);
							if (name.length() == 0) {
								name = getString(R.string.listening_to,
										UiHelper.getAppName(this, themeId));
							}

							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, name);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (share != null) {
						startActivity(share);
					}
				}
				break;
			// The item is stored and the progress dialog shown; onPrepareDialog(3) then starts the
			// fetch.
			case 6: // track info
			{
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						item1.getType().isLiveStream();
						gettingTrackInfoItem = item1;
						showDialog(3);
					}
				}
			}
				break;
			// Only cacheable, non-live items are downloaded, through the bound cache service when
			// connected or a DOWNLOAD intent otherwise. This group asks for auto-play; group 12
			// does not.
			case 11: // download with auto-play
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (mAudioCacheService != null) {
							mAudioCacheService.downloadItem(
									audioItem.getUri(), false, true);
						} else {
							Intent svc = new Intent(
									"com.JalroVik.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							svc.putExtra("com.JalroVik.extra.FROM_URI",
									audioItem.getUri());
							svc.putExtra("com.JalroVik.extra.AUTOPLAY",
									true);

							startService(svc);
						}
					}
				}
			}
				break;
			case 12: // download
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (mAudioCacheService != null) {
							mAudioCacheService.downloadItem(
									audioItem.getUri(), false, false);
						} else {
							Intent svc = new Intent(
									"com.JalroVik.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							svc.putExtra("com.JalroVik.extra.FROM_URI",
									audioItem.getUri());
							svc.putExtra("com.JalroVik.extra.AUTOPLAY",
									false);

							startService(svc);
						}
					}
				}
			}
				break;
			case 13: // cancel download
			{
				if (playlist != null && mAudioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						mAudioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			}
				break;
			case 14: // play stream
				playTrack(index);
				break;
			case 15: // play cached file
				playTrack(index);
				break;
			case 16: // pause
			{
				// Pause and stop act only when the row is the current track of the list the
				// service plays.
				if (mBoundService != null && playlist != null
						&& playlist.matches(mBoundService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					mBoundService.refresh();
					mBoundService.setAutoPlay(false);

					final Intent svc = new Intent(
							mBoundService.getPauseAction(), null, this,
							mBoundService.getClass());

					startService(svc);
				}
			}
				break;
			case 17: // stop
			{
				if (mBoundService != null && playlist != null
						&& playlist.matches(mBoundService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					mBoundService.refresh();
					mBoundService.setAutoPlay(false);

					final Intent svc = new Intent(
							mBoundService.getStopAction(), null, this,
							mBoundService.getClass());

					startService(svc);
				}
			}
				break;
			case 18: // reset cached partial file
			{
				// The item's cached progress goes back to 0. When the row is the current track of
				// the playing list, the service also seeks to 0. Rows redraw only when something
				// was reset.
				if (mBoundService != null && playlist != null) {
					boolean stopped;
					if (playlist.matches(mBoundService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						mBoundService.refresh();
						mBoundService.setAutoPlay(false);

						mBoundService.seekTo(0);

						if (mAudioCacheService != null) {
							mAudioCacheService.setProgress(
									playlist.getItemUri(index), 0);
						}
						stopped = true;
					} else if (mAudioCacheService != null) {
						mAudioCacheService.setProgress(
								playlist.getItemUri(index), 0);

						stopped = true;
					} else {
						stopped = false;
					}

					if (stopped) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case 19: // delete file
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						// Deletion goes through the bound cache service when connected, otherwise
						// through a DELETE intent.
						if (mAudioCacheService != null) {
							mAudioCacheService
									.deleteItem(audioItem.getUri());
						} else {
							Intent svc = new Intent(
									"com.JalroVik.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							svc.putExtra("com.JalroVik.extra.FROM_URI",
									audioItem.getUri());

							startService(svc);
						}
					}
				}
			}
				break;
			default:
				// Unknown groups return the superclass result directly and skip handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen and restores the bundle, then either starts the playlist manager or builds
	 * the list directly; services and receivers are bound later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {

			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own layout id.
			stub.setInflatedId(-1);
			final View view = stub.inflate();

			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView) view
						.findViewById(R.id.track_title);

				if (textView != null) {

					// If parsing fails, the title keeps its default color.
					try {
						final int statusFgColor = ColorParser
								.parseColor("#bebebe");
						textView.setTextColor(statusFgColor);
					} catch (IllegalArgumentException iae) {

					}
				}
			}
		}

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

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = UiHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false,
					sActionBarHelper.shouldUseHomeAsUp(this, "list"));

			UiHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		final View backgroundView = findViewById(R.id.background_frosting);

		// ARGB: alpha 0x7F, about half opaque, over dark grey.
		int color = 0x7F333333;
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(color);
		}

		// whether track info was showing or being fetched before a restart
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			last499Html = savedInstanceState
					.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + last499Html;
			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// True when a fetch was under way or the dialog was showing; in both cases
			// loadPlaylist is passed age 0.
			restoringTrackInfo = gettingTrackInfoItem != null ? true : showingTrackInfo;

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

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			
		} else {
			restoringTrackInfo = false;
		}

		// Only a fresh create may auto-play, through refreshList.
		initialLoad = savedInstanceState == null;

		// With the manager idle, an expandable list is loaded from its saved file; otherwise the
		// list is built from the resource arrays and shown at once.
		if (!Audio160055_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist
					.isExpandable(this,	R.array.Audio160055_track_types,
							R.array.Audio160055_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				final long playlistAge = !showingTrackInfo
						&& !restoringTrackInfo ? PLAYLIST_CUTOFF_MILLISECONDS
						: 0;
				loadPlaylist(playlistAge);

			} else {
				playlist = new PlaylistExpander(this)
						.setPath("Audio160055/" + "playlist_630410_620729_160055")
						.setResources(this,
								R.array.Audio160055_track_files,
								R.array.Audio160055_track_titles,
								R.array.Audio160055_track_descriptions,
								R.array.Audio160055_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// the list is being loaded or expanded already
			if (savedInstanceState == null) {
				// While the manager is busy, expandability is computed only on a fresh create,
				// since a restart restored it from the bundle.
				playlistExpandable = Playlist
						.isExpandable(this,	R.array.Audio160055_track_types,
								R.array.Audio160055_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Progress shows during an expansion so the receiver can hide it later.
			if (Audio160055_PlaylistManager.isExpanding(this)) {
				showProgress();
			}

		}

		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume.
		setVolumeControlStream(3);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		Display surface = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (surface != null) {
			lastRotation = surface.getRotation(); 
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because only the list view is registered for this menu, in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int index = info.position + listOffset;
		// Rows without a valid playlist index get no entries.
		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem selectedItem = playlist.getItem(index);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Each entry uses the list position as its id, which onContextItemSelected offsets
				// back into an index.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {

				// The ringtone entry needs a phone radio as well as the flag.
				if (isPhoneAvailable()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Managed dialogs are created once per id and prepared in onPrepareDialog on each show. 0
		// is the about box, 2 the track info and 3 the progress shown while fetching.
		switch (id) {
		case 0: {
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		}

		case 2: {

			final LayoutInflater factory = LayoutInflater.from(this);
			// Kept so onPrepareDialog can fill its fields.
			trackInfoView = factory.inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			dialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoOkListener55(this))
					.setOnCancelListener(new TrackInfoCancelListener55(this))
					.create();

			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelDialogListener55(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/** A callback to create the two menus. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled) {

			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) menuItem
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					// The share intent is built when the menu is created, so it describes what was
					// playing at that moment.
					Intent shareIntent = createShareIntent();

					shareProvider.setShareIntent(shareIntent);
				}

			}

		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only for lists that need it, and a progress request made before
		// the menu existed is replayed on it.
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

	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// The running info task is cancelled, and the item and service references are dropped.
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}

		gettingTrackInfoItem = null;

		mBoundService = null;

		if (mFrostingView != null) {
			mFrostingView.setImageDrawable(null);
			mFrostingView.setBackgroundDrawable(null);
			mFrostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int index, long id) {
		final int position = listOffset + index;
		// Negative positions are ignored.
		if (position >= 0) {
			playTrack(position);
		}

		super.onListItemClick(l, v, index, id);
	}

	/**
	 * Handles a menu item selected event.
	 * 
	 * @param item
	 *            the item
	 * @return true if the item was handled, false if the item was unknown
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		switch (item.getItemId()) {

		case R.id.stop:
			if (mBoundService != null) {
				startService(new Intent(mBoundService.getStopAction(), null,
						this, mBoundService.getClass()));
			}
			break;
		case R.id.refresh: {

			savePreferences();

			expandPlaylist();

			break;
		}
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			
			break;
		// Shuffle choices are applied but reported unhandled, so UiHelper and the superclass still
		// get the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices apply only with a list; without one they fall through as unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			break;

		default:
			handled = false;
			break;
		}

		// UiHelper is asked only when the switch did not handle the item, and the superclass only
		// when neither did.
		handled = handled || UiHelper.handleOptionsItem(this, item);

		if (!handled) {
			handled = super.onOptionsItemSelected(item);

		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// The scroll position is saved on every pause.
		savePreferences();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Fills dialog 2 only while showingTrackInfo is set. Artist, album, year, stream info
			// and description each show heading, rule and text together, or hide all three when
			// empty.
			if (showingTrackInfo && trackInfoView != null) {

				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						// A missing or empty title shows the no-title text.
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				// show heading, line and text only when there is a value

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				} else {

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scroll = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroll != null) {
							// The saved scroll offset is applied through a posted runnable.
							scroll.post(new ScrollViewRunnable55(this, scroll));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3: {
			// start fetching the track info for the selected item
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// A live stream is fetched with HttpInfoTask only when its uri differs from
				// last499Html; otherwise empty stream info is shown at once.
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						gettingTrackInfoItem = item;
						MetadataListener listener = new MetadataListener(this, item);
						HttpInfoTask task = new HttpInfoTask(listener);
						infoLoader = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					TagListener listener = new TagListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoLoader = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets are opened under the playlist folder when there is one:
							// folder "tracks" and uri "a.mp3" give "tracks/a.mp3", and no folder
							// gives "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder
									+ "/" + fileName
									: fileName;
							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(path) });
						} catch (IOException e) {
							// On failure the fetch markers are cleared and a failure runnable is
							// posted instead of a result.
							e.printStackTrace();
							infoLoader = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new MetadataFailedRunnable(this, item));
							}
						}
					} else {
						// Non-asset items go to StreamInfoTask with their uri.
						StreamInfoTask task = new StreamInfoTask(listener);
						infoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no stored item, a runnable is posted to report that instead.
				handler.post(new NoItemRunnable(this));
			}
			break;
		}
		default:
			break;
		}
	}

	/** A callback to prepare the two menus. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleOptions = shuffleMenu.getSubMenu();
			if (shuffleOptions != null) {
				// The checked sub-items follow the stored modes, with repeat off as the fallback.
				MenuItem subItem = shuffleOptions
						.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatOptions = repeatMenu.getSubMenu();
			if (repeatOptions != null) {
				MenuItem subItem;
				switch (getRepeatMode()) {
				case OFF:
					subItem = repeatOptions.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					subItem = repeatOptions.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					subItem = repeatOptions.findItem(R.id.repeat_mode_all);
					break;
				default:
					subItem = repeatOptions.findItem(R.id.repeat_mode_off);
					break;
				}

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists are refreshed. An EXPANDED status expands again and a SAVED one
		// reloads with the 24-hour cutoff; other statuses leave the list alone.
		if (playlistExpandable) { 

			LifecycleHelper.onRestart();

			final PlaylistStatus status = Audio160055_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_CUTOFF_MILLISECONDS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, which applies it to the list view once.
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

		// Marks a configuration change; onPause clears the flag.
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field, so onResume may reapply it.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(
				"listState", listState);

		// Saved only while a fetch is under way; onCreate treats its presence as restoring track
		// info.
		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo",
					gettingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html",
				last499Html);

		savedInstanceState.putBoolean(
				"ShowingTrackInfo",
				showingTrackInfo);

		// The scroll offset is taken from the dialog only while it shows; otherwise it is not
		// written to the bundle.
		if (showingTrackInfo && trackInfoView != null) {
			final View scroll = trackInfoView
					.findViewById(R.id.scrollview);

			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				savedInstanceState.putInt(
						"TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this); 

		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds the player service once per start, sending the start action with player type 0;
		// the cache service is bound under its own flag.
		if (!mIsBound && !mBindRequested) {

			mBindRequested = true;
			final Intent intent = new Intent("com.JalroVik.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE",
					0);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		if (!mCacheBindRequested) {
			mCacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), mCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when none is held. onStop unregisters and
		// nulls them, so every start registers a fresh set.
		if (mActivityReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.JalroVik.broadcast.STATE_CHANGED");
			filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			filter.addAction("com.JalroVik.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mActivityReceiver = new Audio160055$AudioServiceReceiver(this);

			if (mActivityReceiver != null) {
				registerReceiver(mActivityReceiver, filter);
			}
		}

		if (mRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.JalroVik.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mRingtoneReceiver = new Audio160055$SetRingtoneReceiver(this);

			if (mRingtoneReceiver != null) {
				registerReceiver(mRingtoneReceiver, filter);
			}
		}

		if (mPlaylistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.JalroVik.Audio160055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.JalroVik.Audio160055.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new Audio160055$PlaylistManagerReceiver(this);

			if (mPlaylistReceiver != null) {
				registerReceiver(mPlaylistReceiver, filter);
			}
		}

		// Reflects whatever the service already plays; mBoundService may still be null if the
		// connection has not come in.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Audio160055_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Unbinds when bound or only requested, so a bind still pending is undone too.
		if (mIsBound || mBindRequested) {
			unbindService(mConnection);
			mIsBound = false;
			mBindRequested = false;
		}
		if (mCacheBindRequested) {
			unbindService(mCacheConnection);
			mCacheBindRequested = false;
		}

		if (mActivityReceiver != null) {
			unregisterReceiver(mActivityReceiver);
			mActivityReceiver = null;
		}

		if (mRingtoneReceiver != null) {
			unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
		}

		if (mPlaylistReceiver != null) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again; hideProgress also clears
		// any pending progress.
		mTrackTitleView = null;
		seekBar = null;
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
