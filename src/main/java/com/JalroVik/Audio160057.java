/*
 * Runs a playlist screen that lists a fixed set of tracks, drives a bound AudioService for
 * playback and an AudioCacheService for downloads, and keeps the transport controls, seek bar,
 * shuffle and repeat indicators, context menu actions and a track-info dialog in step with them.
 * The playlist is either built directly from resource arrays or loaded and expanded by
 * Audio160057_PlaylistManager, whose results come back as broadcasts and are handed over through
 * that manager's static current-playlist slot. Playback changes come back through
 * AudioServiceReceiver broadcasts, which only act while the service plays this screen's playlist.
 * Shuffle and repeat modes live in the "com.JalroVik.AudioActivity" preferences and are pushed
 * into both the local and the service playlist. onStart binds both services and registers the
 * receivers, and onStop undoes all of it, so every receiver field is null outside that window.
 */
package com.JalroVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.text.format.DateUtils;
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
 * One OnClickListener serves the play, pause, prev and next buttons and both indicator boxes;
 * onClick tells them apart by view id.
 */
public class Audio160057 extends SherlockListActivity implements View.OnClickListener {

	//Handler
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	//Flags
	private boolean needRefreshAction;
	/**
	 * Set to true in onRetainNonConfigurationInstance and cleared again at the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Set before each bindService call in onStart and playTrack and cleared in onStop; together
	 * with serviceBound it stops onStart from binding twice and tells onStop whether it must
	 * unbind.
	 */
	private boolean bindRequested = false;
	// True if we are in the process of binding to the service.
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * hasNewTrackInfo compares track URIs against this value, and it survives recreation under the
	 * "LastBad7Html" key.
	 */
	volatile String lastBad7Html;
	// The most recent HTML that caused a problem.
	private boolean ringtoneAllowed = false;
	/**
	 * The ringtone, notification and alarm flags gate both which entries onCreateContextMenu adds
	 * and whether onContextItemSelected acts on a chosen entry.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When true the options menu keeps its share item and gives it a ShareActionProvider; when
	 * false the share item is removed.
	 */
	private boolean shareProviderEnabled = true;
	/**
	 * Decided in onCreate from the track resource arrays; when true the playlist goes through
	 * Audio160057_PlaylistManager (load, expand, save), and onStop and onRestart only touch that
	 * manager under this flag.
	 */
	private boolean playlistExpandable;
	boolean timeShown = false;
	boolean cacheConnected;
	
	//View
	private View trackInfoView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	
	//The playlist shown in the list.
	Playlist playlist;
	
	//List
	private Parcelable listState;
	/**
	 * Added to every list position to get a playlist index, in item clicks and in both context
	 * menu callbacks; with its default of 0 the two are the same.
	 */
	private int listOffset;
	
	//Dialog
	AudioItem pendingItem;
	/**
	 * True only when onCreate ran without saved state; updateList consumes it once, the first time
	 * a playlist and a bound service are both present, to decide whether to auto-play track 0.
	 */
	boolean initialLoad;
	
	/**
	 * Saved and restored across recreation; onPrepareDialog fills dialog 2 only while this is
	 * true.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Restored in onCreate with a default of 0, and captured in onSaveInstanceState from the
	 * dialog's scroll view only while the dialog is showing.
	 */
	int trackInfoScrollY;
	
	//Timer that controls the current time display.
	AutoHideTimer timeBlinker = new AutoHideTimer(new BlinkRunnable57(this));
	
	//AsyncTask
	InfoLoadTask playlistLoadTask;
	LoadCacheStateTask metadataTask;
	/**
	 * Holds the running track-info task so onDestroy can cancel it; postTrackInfo clears it once a
	 * result arrives.
	 */
	InfoLoadTask infoLoader;
	
	//Theme
	int themeStyle = -1;

	//Toast (used to show small messages displayed on screen)
	private Toast toast = null;

	//Broadcast Receiver
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered; onStart creates
	 * and registers it only when the field is null, and onStop unregisters it and sets it back to
	 * null.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	//Service 
	private ServiceConnection serviceConnection = new PlaybackServiceConnection57(this);
	/**
	 * Bound and unbound together with serviceConnection, under the same serviceBound and
	 * bindRequested flags.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection57(this);
	
	/**
	 * Cleared in onStop after both connections are unbound; while false, playTrack binds instead
	 * of refreshing the seek bar.
	 */
	boolean serviceBound = false;
	AudioService audioService;
	AudioCacheService cacheService;
	
	/**
	 * Posted by updateSeekBar on the seek bar after PROGRESS_BLINK_DELAY (1000 ms), and only while
	 * the service reports it is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable57(this);
	// Runnable posted to update the seek bar while playing.
	private final static long PROGRESS_BLINK_DELAY = 1000L;
	// The delay in milliseconds before the progress updater runs.
	private MenuItem refreshMenuItem;
	// The Refresh item in the Options menu. Used to show animated progress.
	private boolean progressPending;
	// True if we need to show progress in start (after the menu item is created).
	String statusText;
	
	private static boolean animateTrackInfo = true;
	
	/**
	 * Returns false for a null URI or for the URI stored in lastBad7Html; onPrepareDialog then
	 * skips the HTTP lookup for that live stream and posts empty stream info.
	 */
	private boolean hasNewTrackInfo(String uri) {
		return (uri != null && !uri.equals(lastBad7Html));
	}
	
	//Tests whether the track with the given URI is in the audio cache.
	boolean isCached(String uri) {
		// Requires a connected cache service and a non-empty URI, then checks that the cache's
		// file path for that URI exists on disk; for example, a null cacheService or an empty URI
		// returns false without touching the file system.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Builds the share text for one item; the result always goes through the listening_to format,
	 * so even an empty text yields that template filled with "".
	 */
	private String buildListeningText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// The parenthesised part joins whichever of artist, album and year are non-empty,
				// in that order, with ", "; for example, title "T", artist "A" and album "B" with
				// no year give "T (A, B)", and year alone gives "T (Y)".
				if (haveArtist || haveAlbum || haveYear) {
					text += " (";
					if (haveArtist) {
						text += artist;
						if (haveAlbum) {
							text += ", " + album;
						}
						if (haveYear) {
							text += ", " + year;
						}
					}
					else {
						if (haveAlbum) {
							text += album;
							if (haveYear) {
								text += ", " + year;
							}
						}
						else if (haveYear) {
							text += year;
						}
					}
					text += ")";
				}
				
				// A shareable URI is appended after a space, so the example above becomes "T (A,
				// B) <uri>".
				if (item.isUriShareable()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				// Without a title the text falls back to the bare URI, or to "" when the URI is
				// null or empty.
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0) {
					text = "";
				}
				else {
					text = item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}
	
	//Sets the ringtone.
	private void setRingtone(int position, int ringtoneType) {
		// Setting a sound needs mounted external storage; otherwise the failure toast names the
		// sound kind through getTypeLabel.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused for every sound kind. The next check refuses only
					// type value 1 (RingtoneManager.TYPE_RINGTONE), and only when isTelephonyIdle
					// returns false, which happens when the device reports PHONE_TYPE_NONE.
					if (item.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!isTelephonyIdle() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// Launch the service to set the ringtone.
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The work is done by SetRingtoneService; it gets the item, the playlist
						// folder and the sound type, and any outcome comes back as a broadcast to
						// SetRingtoneReceiver.
						intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.JalroVik.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.JalroVik.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	//Starts the PlaylistManager and tells it to load the playlist.
	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to load the saved playlist file; maxAgeMillis is passed along as the
		// MAX_AGE_MILLISECS extra. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast handled by PlaylistManagerReceiver.
		Intent intent = new Intent("com.JalroVik.Audio160057.PlaylistManager.action.LOAD", null, this, Audio160057_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160057_playlist.json");
		intent.putExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	//Updates the ListView.
	void updateList(ListView list) {
		// Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the
		// ListView keeps the same adapter instance.
		if (list != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio160057);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter podcastAdapter = (PlaylistAdapter)adapter;
				if (podcastAdapter != null) {
					podcastAdapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position written by savePreferences; for example, saved values
			// 12 and -30 put row 12 at the top, shifted up by 30 pixels.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh start, track 0 is played when the service is idle, or when it is paused
			// on a different playlist; initialLoad is then cleared so later list updates never
			// auto-play.
			if (initialLoad && playlist != null && audioService != null) {
				Playlist newPlaylist = audioService.getPlaylist();
				boolean isSamePlaylist = playlist.matches(newPlaylist);
				if (audioService.isIdle() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}
	
	//Fills in the track info fields for the given item.
	void showTrackInfo(AudioItem item, StreamInfo info) {
		// A null or StreamInfo.empty() info keeps only the item title and clears the stream block.
		if (info == null || info == StreamInfo.empty()) {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		else {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// For example, item title "Radio" and song title "Song" give "Radio", two line
				// separators, then "Song", so the dialog shows the song on its own paragraph.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the stream status is non-zero and offline when it is zero,
			// then the current and unique listeners, the peak, the maximum and the bitrate, each
			// formatted from a string resource.
			trackInfoShoutcast =
				(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + lineSeparator +
				getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + lineSeparator +
				getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + lineSeparator +
				getString(R.string.metadata_max_listeners, info.getMaxListeners()) + lineSeparator +
				getString(R.string.metadata_bitrate, info.getBitrate());
		}
		
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for any track shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	//Clears the pending request and posts the track info to the UI.
	void postTrackInfo(AudioItem item, StreamInfo info) {
		// Both fields are cleared before posting, so a recreated activity no longer finds a
		// pending item to restore and the loader is not cancelled later in onDestroy.
		infoLoader = null;
		pendingItem = null;
		if (handler != null) {
			// The dialog update is posted to the handler rather than run directly, so it runs on
			// the UI thread.
			handler.post(new ItemLoadRunnable57(this, item, info));
		}
	}
	
	//Update Shuffle Indicator
	void updateShuffleIndicator(PlayOrder mode) {
		// SEQUENTIAL and any unknown value both show the "off" icon; only SHUFFLE shows "on".
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	private void setShuffleMode(PlayOrder mode, String toastText) {
		// Update the playlist.
		if (playlist != null) {
			// Shuffling happens right after the order is set, so switching to SHUFFLE reorders the
			// local playlist at once, while switching to SEQUENTIAL only changes the order flag.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
	
		// Update the playlist in the AudioService.
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		// The service copy always gets the new play order, but it is shuffled separately only when
		// it does not match the activity playlist, or when there is no activity playlist; a
		// matching service list is left in its current order.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean same = (playlist != null ? !servicePlaylist.matches(playlist) : true);
				if (same) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		// Update the indicator in the status bar.
		updateShuffleIndicator(mode);
		
		// Save the mode to the preferences.
		SharedPreferences prefs = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		// The mode is saved by enum name under "PLAYLIST_MODE"; getShuffleMode reads it back with
		// valueOf, so a renamed constant would make that read throw.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Show a toast if we have a valid string.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	//Updates the Repeat Indicator
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	//Sets the Repeat Mode
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Update the playlist in the AudioService.
		if (audioService != null) {
			// The service is updated before the local playlist, and both receive the same mode;
			// unlike shuffle, there is no matching check here.
			audioService.setRepeatMode(mode);
		}
		
		// Update the global playlist.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Update the indicator in the status bar.
		updateRepeatIndicator(mode);
		
		// Save the mode to the preferences.
		SharedPreferences prefs = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Show a toast if we have a valid string.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	//Update Play/Pause Button
	private void updatePlayPauseButtons(boolean playing) {
		// The pause button is visible only while playing and while the service plays this screen's
		// playlist; in every other case the play button is visible instead.
		boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	//Plays the track at the given index through the AudioService.
	private void playTrack(int index) {
		if (playlist != null) {
			// Precondition: the list adapter must already be set, because the next lines read the
			// item from it without a null check.
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			// The service receives this screen's playlist and a refresh before the play intent, so
			// TRACK_INDEX refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is switched off, so playback starts from the explicit TRACK_INDEX in the
			// play intent.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.JalroVik.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar refresh the title from
			// the service, because it only sets the title when this view is null.
			trackTitleView = null;
			// If not yet bound, the play intent is also used to bind, and the seek bar is
			// refreshed later; when already bound, it is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	//Hands a newly loaded playlist to the AudioService, keeping its current track.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a newly loaded playlist to the service, keeping the track the service is on.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Playlist.resetCache() is called whenever the service already holds a playlist,
				// before any comparison.
				Playlist.resetCache();
				// When the service holds this very playlist object, the index repair is skipped
				// and only the player state is copied.
				if (oldPlaylist != playlist) {
					// A service playing a different playlist keeps it: the method returns before
					// setPlaylist, so the new list is not installed there.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it still points at the service's current
					// item. Otherwise the item is looked up in the new list, first by identity and
					// then by URI; for example, an item at old index 3 that moved to position 5
					// ends at 5.
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// We may need to fix the index of the updated playlist.
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one beyond the new list, leaves the new list's current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied to the new list, then the new list is always
				// installed in the service when one is present.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	//Shows a short message, reusing the same toast.
	private void showToast(String text) {
		// Null or empty text is ignored. One Toast instance is created on first use and reused, so
		// a quick second message replaces the first.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	//Receives cache broadcasts; none need handling here.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio160057 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	//Sets the Ringtone Receiver
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio160057 activity;
	
		public SetRingtoneReceiver(Audio160057 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean setRingtone = "com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action);
			boolean error = "com.JalroVik.SetRingtoneService.ERROR".equals(action);
		}
		
	}
	
	//Audio Service Receiver
	/**
	 * This is the broadcast receiver for all the intents that may be broadcast by the
	 * AudioService object.
	 *
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio160057 activity;
	
		public AudioServiceReceiver(Audio160057 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored while the service plays a different playlist (or none is
			// bound), so this screen's controls never mirror another playlist's playback.
			if (!activity.isPlayingPlaylist()) {
				return;
			}
			if ("com.JalroVik.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.JalroVik.extra.STATE");
				intent.getIntExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				// The state name goes through PlayerState.valueOf, which throws on a null or
				// unknown name; PLAYER_TYPE is read but not used.
				switch (PlayerState.valueOf(stateString)) {
				case Playing:
					activity.updateSeekBar();
					updatePlayPauseButtons(true);
					// When playback runs, the blink timer stops and the current-time view is
					// forced visible, in case the timer left it hidden.
					if (timeBlinker != null && currentTimeView != null) {
						timeBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (timeBlinker != null) {
						timeBlinker.start();
					}
					break;
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					if (timeBlinker != null && currentTimeView != null) {
						timeBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					// A stop clears the title unless it already shows the no_track text, so that
					// placeholder survives a stop.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						setTrackTitle(activity.audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (timeBlinker != null && currentTimeView != null) {
						timeBlinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				default:
					break;
				}
				// Every state change refreshes the list so the rows reflect the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.JalroVik.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position extra defaults to 0 and drives both the seek bar and the
					// elapsed-time label, formatted by TimeFormatter.
					int position = intent.getIntExtra("com.JalroVik.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String metadata = intent.getStringExtra("com.JalroVik.extra.NOW_PLAYING_TEXT");
				// Empty now-playing text becomes the no_track placeholder; non-empty text is
				// blanked while the service is stopped, unless the screen already shows that
				// placeholder.
				if (metadata == null || metadata.length() == 0) {
					// Make sure we have some text for the progress bar.
					metadata = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
							metadata = "";
						}
					}
				}
				setTrackTitle(metadata);
			}
			else if ("com.JalroVik.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.JalroVik.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers pass only the ringtone, notification or alarm types.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * The view is looked up on first use and cached; onStop does not clear it, while
	 * trackTitleView and seekBar are cleared there.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	//Expands the Playlist
	final void expandPlaylist() {
		Playlist newPlaylist = null;
		// Rebuilds the playlist from its path with the saved shuffle and repeat modes, then asks
		// the manager to expand it from the four track resource arrays.
		Intent intent = new Intent("com.JalroVik.Audio160057.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio160057_PlaylistManager.class);
		newPlaylist = new PlaylistExpander(this).setPath("Audio160057/playlist_630410_620729_160057").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()). setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			// The built playlist reaches the manager through its static setter, since the intent
			// carries only resource ids and the file name.
			Audio160057_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", R.array.Audio160057_track_files);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio160057_track_titles);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio160057_track_descriptions);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio160057_track_types);
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160057_playlist.json");
			// SAVE_AFTER_EXPANDING makes the same request also write the JSON file. The spinner
			// stays up until a PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
			// ERROR_EXPANDING, arrives.
			intent.putExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the build fails, the user is told and the list is redrawn with whatever playlist
			// is current.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateList(list);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the text is still saved in
		// onSaveInstanceState and compared by the receiver.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}	
	
	//Gets repeat mode.
	final RepeatMode getRepeatMode() {
		// Reads "REPEAT_MODE" with OFF as the default. Because valueOf either returns a constant
		// or throws, the fallback chain below runs only when getSharedPreferences returns null.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.JalroVik.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern for "PLAYLIST_MODE" with SEQUENTIAL as the default; an unknown stored
			// name makes valueOf throw.
			String shuffleModeString = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(shuffleModeString);
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	//Saves shared preference for when leaving the list.
	private void savePreferences() {
		// Records the first visible row and its top pixel offset (0 when no row exists) for
		// updateList to restore, plus the playlist's player state and current index when a
		// playlist exists.
		int pos = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0); 
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	//Tests whether we are playing the same playlist.
	final boolean isPlayingPlaylist() {
		// True only when the service is bound, a playlist exists, and the service's playlist
		// matches it; most controls and broadcasts branch on this.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}
	
	//Tests whether the device has phone capability.
	private boolean isTelephonyIdle() {
		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available or the phone type is anything but
		// PHONE_TYPE_NONE.
		return (mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	//Creates an Intent used to share Audio title.
	private Intent buildShareIntent() {
		String listeningText = "";
		// While the service has a track, the share text uses its now-playing text (skipped when it
		// equals the no_track placeholder) plus a shareable URI.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isUriShareable()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			}
		}
		else if (playlist != null) {
			// Without a service track, the playlist's current item is described through
			// buildListeningText, and only when an index is set.
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				listeningText = buildListeningText(item);
			}
		}
		// If nothing else produced text, the app name from UiHelper fills the listening_to
		// template.
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, UiHelper.getAppName(this, themeStyle));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}
	
	//Starts the Refresh in the Action Bar
	private void showRefreshProgress() {
		// Before the options menu exists there is no item to animate, so the request is remembered
		// in progressPending and replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			// Create a custom layout of the menu item and set the rotating action view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	//Ends the Refresh in the Action Bar
	final void hideRefreshProgress() {
		// Clearing progressPending too stops a deferred request from starting the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	final void updateSeekBar() {
		// The seek bar is looked up again on every call, because onStop clears the cached
		// reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track duration from the service, so seek positions and
					// broadcasts share its units with TimeFormatter.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is shown as 0 and "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Progress polling is scheduled only while playing; a paused track gets
						// one snapshot and no follow-up.
						seekBar.postDelayed(progressUpdater, PROGRESS_BLINK_DELAY);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener57(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	//Saves Playlist
	final void savePlaylist() {
		// The SAVE intent carries only the file name; the playlist itself travels through the
		// manager's static setter.
		Intent intent = new Intent("com.JalroVik.Audio160057.PlaylistManager.action.SAVE", null, this, Audio160057_PlaylistManager.class);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", "Audio160057_playlist.json");
		Audio160057_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	//Receives Playlists
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio160057 activity;
	
		public PlaylistManagerReceiver(Audio160057 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean needToPlay = false;
				// needToPlay is decided against the playlist held before it is replaced: true when
				// the service has no playlist or holds one matching the old one.
				if (audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)) {
						needToPlay = true;
				    }
				}
				RepeatMode mode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				Playlist newPlaylist = Audio160057_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// The loaded list takes the saved modes before being synced and shown, so the
					// stored preferences win over whatever the file held.
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlayOrder(order);
					activity.syncServicePlaylist(activity.playlist);
				
					updateList(activity.getListView());
					updateShuffleIndicator(activity.getShuffleMode());
					updateRepeatIndicator(activity.getRepeatMode());
					// After a load the playlist is written back through savePlaylist; the expanded
					// branch below skips this because expansion already saves.
					activity.savePlaylist();
					if (needToPlay) {
						// Play the current track in the new playlist.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateSeekBar();
					if (activity.audioService != null) {
						if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
							if (activity.timeBlinker != null) {
								activity.timeBlinker.start();
							}
						}
					}
				}
			}
			else if ("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to expanding the playlist from resources.
				activity.expandPlaylist();
			}
			else if ("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean needToPlay = false;
				if (audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)) {
						needToPlay = true;
					}
				}
				RepeatMode mode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				Playlist newPlaylist = Audio160057_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(mode);
					activity.playlist.setPlayOrder(order);
					activity.syncServicePlaylist(activity.playlist);
				
					updateList(activity.getListView());
					updateShuffleIndicator(activity.getShuffleMode());
					updateRepeatIndicator(activity.getRepeatMode());
					if (needToPlay) {
						// Play the current track in the new playlist.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden after every expanded broadcast, even when no playlist was
				// available.
				activity.hideRefreshProgress();
			}
			else if ("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.JalroVik.Audio160057.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.STATUS");
				PlaylistStatus status = null;
				if (playlistStatus != null) {
					// valueOf throws on an unknown status name; only ERROR_EXPANDING stops the
					// spinner, other errors are ignored.
					status = PlaylistStatus.valueOf(playlistStatus);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						// Other errors are ignored.
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is told before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	//OnClick
	@Override
	public void onClick(View view) {
		int viewId;
		if (view != null) {
			viewId = view.getId();
		}
		else {
			return;
		}
		
		// Play installs this screen's playlist and refreshes the service, then starts from the
		// playlist's current index, or 0 without a playlist.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.JalroVik.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.prev) {
			// Prev and next go to the service only while it plays this playlist; otherwise they
			// just move the local playlist cursor and redraw the list, without starting playback.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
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
		}
		else if (viewId == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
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
		}
		else if (viewId == R.id.indicator_shuffle_box) {
			// The shuffle box flips between the two orders and shows a toast naming the new state.
			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat_box) {
			// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
			// for each step.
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

	// Context Menu
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the raw list position as the item id and the action in the
		// group id, so the offset is added exactly once here.
		int index = item.getItemId();
		int groupId = item.getGroupId();
		boolean handled = false;
		
		if (index != -1) {
			index += listOffset;
			switch (groupId) {
			case 1:
				// A group's action runs only when its flag allows it, but the selection counts as
				// handled either way.
				if (ringtoneAllowed) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// Sharing one row builds the same text as buildListeningText, with the app-name
				// fallback, and sends it through a plain-text ACTION_SEND.
				if (shareAllowed) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							String listeningText = "";
							listeningText = buildListeningText(item1);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, UiHelper.getAppName(this, themeStyle));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					// Groups 11 and 12 download a cacheable, non-live item and differ only in the
					// third downloadItem flag (true for 11) or, without a bound cache service, in
					// the AUTOPLAY extra of a DOWNLOAD intent.
					if (item1 != null && item1.isCacheable()) {
						if (!item1.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(item1.getUri(), false, true);
							}
							else {
								Intent cacheIntent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.JalroVik.extra.FROM_URI", item1.getUri());
								cacheIntent.putExtra("com.JalroVik.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}			
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isCacheable()) {
						if (!item1.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadItem(item1.getUri(), false, false);
							}
							else {
								Intent cacheIntent = new Intent("com.JalroVik.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.JalroVik.extra.FROM_URI", item1.getUri());
								cacheIntent.putExtra("com.JalroVik.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}			
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						// Cancelling needs a bound cache service; there is no intent fallback for
						// this action.
						cacheService.cancelDownload(item1.getUri());
					}				
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (cacheService != null) {
							// Deleting works either through the bound cache service or, when
							// unbound, through a DELETE intent.
							cacheService.deleteItem(item1.getUri());
						}
						else {
							Intent cacheIntent = new Intent("com.JalroVik.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.JalroVik.extra.FROM_URI", item1.getUri());
							startService(cacheIntent);
						}					
					}
				}
				handled = true;
				break;
			case 14:
				// Groups 14 and 15 both start the selected track through playTrack.
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service plays this playlist and the
					// selected row is its current track.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changeList = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Restart seeks the current track to 0 and, with a cache service, resets
						// its stored progress. For any other row it only resets that progress; the
						// list is redrawn when something changed.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changeList = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changeList = true;
					}
					if (changeList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						boolean isStream = item1.getType().isLiveStream();
						
						// Pop up a progress dialog.
						this.pendingItem = item1;
						// The item is stored in pendingItem first, because dialog 3's
						// onPrepareDialog starts its lookup from that field.
						showDialog(3);
					}
				}
				handled = true;
				break;
			default:
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	// Creation
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated controls under the ids from their own layout, so later
			// findViewById calls for the buttons work.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (titleView != null) {
					// If ColorParser rejects the color string, the title keeps its layout color.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Just ignore this.
					}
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
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View icon = findViewById(R.id.indicator_shuffle_box);
		if (icon != null) {
			icon.setOnClickListener(this);
		}
		icon = findViewById(R.id.indicator_repeat_box);
		if (icon != null) {
			icon.setOnClickListener(this);
		}
		
		// Look up the theme style.
		if (themeStyle == -1) {
			// Resolved only once; a value already set is kept.
			themeStyle = UiHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView lv = getListView();
		// Long-press on a list row goes to onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv);
		
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(2134061875);
		}

		boolean needToRestoreTrackDialog = false;
		// Restores the track-info dialog state and the refresh flags saved by onSaveInstanceState.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			lastBad7Html = state.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = state.getParcelable("GettingTrackInfo");
			// The dialog needs restoring when an info lookup was pending or the info dialog was
			// open.
			needToRestoreTrackDialog = pendingItem != null;
			needToRestoreTrackDialog = needToRestoreTrackDialog || showingTrackInfo;
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			
			statusText = state.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a fresh start may auto-play; see updateList.
		initialLoad = (state == null);
		// While the manager is still loading or expanding, no new request is made; the pending
		// broadcast will deliver the playlist.
		if (!Audio160057_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio160057_track_types, R.array.Audio160057_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when a track dialog is being restored and otherwise 24 hours,
				// that is 24 × 3,600,000 = 86,400,000 ms.
				loadPlaylist(showingTrackInfo || needToRestoreTrackDialog ? 0 : 24 * DateUtils.HOUR_IN_MILLIS);
			}
			else {
				// A non-expandable playlist is built directly from the four resource arrays and
				// shown at once, with no manager round trip.
				playlist = new PlaylistExpander(this).setPath("Audio160057/playlist_630410_620729_160057").setResources(this,R.array.Audio160057_track_files, R.array.Audio160057_track_titles,R.array.Audio160057_track_descriptions,R.array.Audio160057_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()). setOwner(getClass().getName()).build();
				updateList(lv);
			}
		}
		else {
			// With saved state, the expandable and refresh flags were already restored above; only
			// a fresh start recomputes them.
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio160057_track_types, R.array.Audio160057_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running shows the spinner, deferred until the menu exists.
			if (Audio160057_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The volume keys control music playback volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActivityHelper.init(this);
		
		WindowManager mgr = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = mgr.getDefaultDisplay();
		if (disp != null) {
			displayRotation = disp.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo2) {
		super.onCreateContextMenu(menu, v, menuInfo2);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo2;
		// The header lookup uses the offset index, but each entry's item id is the raw position;
		// onContextItemSelected adds the offset back.
		int index = menuInfo.position + listOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				// The ringtone entry also needs isTelephonyIdle to be true, unlike the
				// notification and alarm entries.
				if (ringtoneAllowed && isTelephonyIdle()) {
					menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog ids are 0 for about, 2 for track info and 3 for the "getting track info"
		// progress; contents for 2 and 3 are filled in onPrepareDialog.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory2 = LayoutInflater.from(this);
			trackInfoView = factory2.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
				.setOnCancelListener(new ResetLoadingOnCancel(this)).create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog goes through CancelTaskOnCancel, built with this
			// activity.
			pd.setOnCancelListener(new CancelTaskOnCancel(this));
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
		// The share intent is built when the menu is created, so it describes the track at that
		// moment.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists; a spinner deferred by
		// showRefreshProgress starts here, once the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceLocal = audioService;
		// The info lookup is cancelled, and the service reference and pending item are dropped,
		// after the superclass teardown.
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		pendingItem = null;
		audioService = null;
		
		// The background view's drawables are released before the reference is dropped.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index is ignored; otherwise the tapped track starts through
		// playTrack.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// Stop sends the service's stop action; refresh saves the scroll position and re-expands
		// the playlist from resources.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so after changing the mode the item is still
			// offered to UiHelper and the superclass.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null ) {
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService localService = audioService;
			}
			// This item shows the no_current_track message whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		
		// Items not handled here go to UiHelper first, then to the superclass.
		if (!handled) {
			handled = UiHelper.handleOptionsItem(this, item);
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// The scroll position is saved on every pause, so returning to the screen restores it
		// through updateList.
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each of the title, artist, album, year, stream and description sections is
		// shown with its header and divider only when its text is non-empty, and hidden as a group
		// otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				String titleText = null;
				TextView tv = null;
				View title = trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					tv = (TextView)title;
					// An empty or missing title shows track_has_no_title instead of a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText = trackInfoTitle;
					}
					else {
						titleText = getString(R.string.track_has_no_title);
					}
				}
				if (tv != null) {
					tv.setText(titleText);
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)(trackInfoView.findViewById(R.id.artist_text));
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// The restore scroll is posted to the scroll view, so it runs later on
							// the UI thread rather than before the new text is laid out.
							scrollview.post(new ScrollToPositionRunnable2(this, scrollview));
						}
					}
				}
				else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item;
			// For dialog 3, pendingItem selects the lookup: live streams use HttpInfoTask, assets
			// use MetadataLoadTask and other URIs use StreamInfoTask; each task reports to a
			// listener tied to this item.
			if ((item = pendingItem) != null) {
				if (item.getType().isLiveStream() == true) {
					// A live stream whose URI equals lastBad7Html gets no network lookup; empty
					// info is posted directly.
					if (hasNewTrackInfo(item.getUri())) {
						this.pendingItem = item;
						TrackLoadListenerImpl callback = new TrackLoadListenerImpl(this, item);
						HttpInfoTask task = new HttpInfoTask(callback);
						infoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						postTrackInfo(item, StreamInfo.empty());
					}
				}
				else {
					this.pendingItem = item;
					TrackInfoListenerImpl callback = new TrackInfoListenerImpl(this, item);
					
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoLoader = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty; for example, folder "music" and URI "a.mp3" open
							// "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException ioException) {
							// When the asset cannot be opened, the lookup state is cleared and
							// ApplyTrackRunnable is posted for the item instead.
							ioException.printStackTrace();
							infoLoader = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ApplyTrackRunnable(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// With no pending item (such as after a restore that lost it),
				// ShowTrackErrorRunnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder playOrder = getShuffleMode();
				// Ticks the submenu entry for the saved play order; anything but SEQUENTIAL ticks
				// "on".
				int itemId = (playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem subMenuItem = submenu.findItem(itemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId = 0;
				// An unknown repeat mode ticks the "off" entry, matching updateRepeatIndicator.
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
				MenuItem subMenuItem = submenu.findItem(itemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart: an EXPANDED status re-expands, a
		// SAVED status reloads the file with a one-day maximum age, and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio160057_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list's own state is kept until onResume, when the ListView exists to receive it.
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and then dropped, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set before the superclass builds the retained object.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is captured here as well as into outState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing and its scroll view
		// exists; otherwise the previously stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Each key written here is read back in onCreate, or in onRestoreInstanceState for
		// "listState".
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {		
		super.onStart();
		LifecycleHelper.onStart(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
		
		// Get the preferred player type.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Start the service, bind to it.
		if (serviceBound == false && bindRequested == false) {
			// The flag is raised before binding, so a repeated onStart before the connection
			// callback does not bind again.
			bindRequested = true;
			Intent intent = new Intent("com.JalroVik.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.JalroVik.extra.PLAYER_TYPE", 0);
			// The START intent is used only to bind; no startService call is made here.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound under the same flags as the audio service.
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when its field is null, so it is registered
		// once per start and stop cycle.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.broadcast.STATE_CHANGED");
			filter.addAction("com.JalroVik.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.JalroVik.broadcast.POSITION_CHANGED");
			filter.addAction("com.JalroVik.broadcast.TRACK_CHANGED");
			filter.addAction("com.JalroVik.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (null != audioServiceReceiver) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.JalroVik.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// The seek bar is refreshed at the end of onStart, after the receivers are registered.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Audio160057_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// A running metadata task is cancelled and dropped on stop.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Both connections are unbound when either flag is set, including a bind still in
		// progress, and both flags are then cleared so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			bindRequested = false;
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
		// The cached title and seek bar views are cleared so the next use looks them up again.
		trackTitleView = null;
		seekBar = null;
		
		// The refresh spinner is hidden and any deferred spinner request is dropped before the
		// lifecycle helper runs.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioServiceLocal = audioService;
	}
}
