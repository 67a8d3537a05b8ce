package com.JalroVik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//
// NOTE: The playlist manager service /reads/ and /writes/ to shared preferences. It has
// its own dedicated set of preferences, and should not interfere with any other preferences.
//
public class Audio160066_PlaylistManager extends IntentService {

	// Used to keep track of or "remember" the status of the Playlist Manager
	private final static String PREFS_KEY = "com.JalroVik.Audio160066.PlaylistManager";
	/**
	 * The stored value is always a PlaylistStatus name written by setStatus. readStatus turns it
	 * back into the enum with valueOf.
	 */
	private final static String PREFS_STATUS = "STATUS";

	// Most recently loaded or expanded playlist
	private static Playlist currentPlaylist = null;

	// Current status of the Playlist; every change is also written to the preferences
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Instances of the file load and expansion tasks
	private volatile PlaylistFile fileTask = null;
	private volatile PlaylistExpander expandTask  = null;

	// Set once a cancel action arrives
	private volatile boolean cancelled = false;

	// Static constants AND methods

	// These are the actions (i.e. service commands) this service can take
	final static String ACTION_LOAD = "com.JalroVik.Audio160066.PlaylistManager.action.LOAD";
	final static String ACTION_EXPAND = "com.JalroVik.Audio160066.PlaylistManager.action.EXPAND";
	final static String ACTION_SAVE = "com.JalroVik.Audio160066.PlaylistManager.action.SAVE";
	final static String ACTION_CANCEL = "com.JalroVik.Audio160066.PlaylistManager.action.CANCEL";

	final static String EXTRA_PLAYLIST_ID = "com.JalroVik.PlaylistManager.extra.PLAYLIST_ID";

	// Expansion uses these extras
	final static String EXTRA_FILES_RES_ID = "com.JalroVik.PlaylistManager.extra.FILES_RES_ID";
	final static String EXTRA_TITLES_RES_ID = "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID =
		"com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID =
		"com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static String EXTRA_FILENAME = "com.JalroVik.PlaylistManager.extra.FILENAME";
	final static String EXTRA_MAX_AGE_MILLISECS =
		"com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static String EXTRA_SAVE_AFTER_EXPANDING =
		"com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// These are the types of broadcasts this manager sends
	final static String BROADCAST_PLAYLIST_LOADED =
		"com.JalroVik.Audio160066.PlaylistManager.broadcast.PLAYLIST_LOADED";
	final static String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.JalroVik.Audio160066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String BROADCAST_PLAYLIST_EXPANDED =
		"com.JalroVik.Audio160066.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String BROADCAST_PLAYLIST_SAVED =
		"com.JalroVik.Audio160066.PlaylistManager.broadcast.PLAYLIST_SAVED";
	final static String BROADCAST_ERROR = "com.JalroVik.Audio160066.PlaylistManager.broadcast.ERROR";
	// Status extra sent with error and not-loaded broadcasts
	final static String EXTRA_STATUS = "com.JalroVik.PlaylistManager.extra.STATUS";

	// Returns the current playlist for service purposes
	static Playlist getCurrentPlaylist() {

		// currentPlaylist is static, so every instance shares it and it outlives the service. It
		// is replaced only by a successful load or expansion, or by setCurrentPlaylist.
		return currentPlaylist;
	}

	// Loads the playlist stored in the filename provided
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist loaded = null;

		fileTask = new PlaylistFile();
		if (fileTask == null) {
			return loaded;
		}

		try {
			long elapsed = System.currentTimeMillis();

			fileTask.load(this, filename);

			if (fileTask.isCancelled()) {
				// Cancelled: Return
				return loaded;
			}

			if (fileTask.isFailed()) {
				// Error: Return
				setStatus(PlaylistStatus.ERROR_LOADING);
				return loaded;
			}

			// Age of the file in milliseconds. For example, a current time of 1,000,000 minus a
			// timestamp of 400,000 gives 600,000.
			elapsed -= fileTask.timestamp;

			// A max age of zero or less turns the age check off. A negative age, from a timestamp
			// later than now, counts as stale. With the one-day default, a file 90,000,000 ms old
			// is stale and null is returned.
			if (maxAgeMillisecs <= 0L || (elapsed >= 0L && elapsed <= maxAgeMillisecs)) {
				loaded = fileTask.getPlaylist(this);
				// Could be null
				setStatus(PlaylistStatus.FRESH);
			} else {
				// Stale:
				setStatus(PlaylistStatus.STALE);
			}

		} catch (FileNotFoundException exc) {
			// File not found
			setStatus(PlaylistStatus.NOT_FOUND);

		} catch (IOException exc) {
			// I/O Error:
			exc.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loaded;
	}

	// Reads the status stored in the preferences
	static PlaylistStatus readStatus(ContextWrapper parent) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = parent.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFS_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
			// constant, so renaming a constant breaks reading values already stored.
			status = PlaylistStatus.valueOf(preferences.getString(PREFS_STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist list) {

		currentPlaylist = list;
	}

	// Default constructor
	public Audio160066_PlaylistManager() {
		super("Audio160066_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save in progress is not cancelled; loads and expansions are
		if (status != PlaylistStatus.SAVING) {
			// Only a pending or running load is marked cancelled here. While the status is SAVING,
			// the file task is left to finish writing.
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
				fileTask.state = TaskState.CANCELLED;
			}
		}

		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Load, Expand, Save, or cancel?
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before reading any extra, so isLoading reports true for the whole load,
				// including to other components.
				setStatus(PlaylistStatus.LOADING);

				// Playlist's filename plus maximum age (defaults to one day)
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60L*60L*24L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					// Null when the file is missing, stale, unreadable, failed or cancelled, or
					// when toPlaylist gives null. The status then holds the reason, except that a
					// cancelled file task leaves it LOADING.
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancelled?
					if (cancelled || (fileTask != null && fileTask.isCancelled())
							|| (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else {
						// Not cancelled: Did it succeed?
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Playlist is ready to use
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}

						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Listeners tell the reason apart by this status name, such as
							// NOT_FOUND or STALE.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}

					return;
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expands the currently loaded playlist
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Taken before expanding, so error broadcasts name the input playlist.
					String playlistID = playlist.getId();
					// Each id defaults to 0, and getStringArray throws Resources.NotFoundException
					// for an id it cannot find, so the caller must supply all four arrays.
					int fileListRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleListRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrListRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typeListRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename extra is null, not "", so doSave can still be true.
					// savePlaylist then reports ERROR_SAVING.
					boolean doSave =
						(!"".equals(filename) &&
						 intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expanded = null;
					boolean cancelledEarly = cancelled;
					if (cancelledEarly) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());

					} else if (playlist != null) {
						Resources resources = this.getResources();

						if (resources != null) {
							expandTask = new PlaylistExpander(
								playlist.getId(), playlist.getTitle());

							if (expandTask != null) {
								String[] fileList = resources.getStringArray(fileListRes);
								String[] titleList = resources.getStringArray(titleListRes);
								String[] descrList = resources.getStringArray(descrListRes);
								String[] typeList = resources.getStringArray(typeListRes);

								expanded = expandTask
									.withTracks(playlist.getTracks())
									.setTitle(playlist.getTitle())
									.setDescription(playlist.getDescription())
									.setSource(playlist.getSource())
									.addTracks(fileList, titleList, descrList, typeList).build();
							}
						}
					}

					// Cancelled?
					if (cancelledEarly) {
						// Cancellation was already reported above
					} else if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);

					} else {
						// Not cancelled: Did it succeed?
						if (expanded != null) {
							// The expanded broadcast goes out before the save, so listeners hear
							// of the expansion even when the following save fails.
							setStatus(PlaylistStatus.EXPANDED);

							// Broadcast here, and save later
							if (expanded != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Playlist is ready for use
								currentPlaylist = expanded;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
								sendBroadcast(broadcast);
							}

							if (doSave) {
								// Saves on the current thread
								savePlaylist(expanded, filename);
							}

						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}

				} else {
					// Playlist not loaded
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

				return;

			} else if (ACTION_SAVE.equals(action)) {
				// Set before the save starts, so onDestroy leaves the file task alone while
				// saving.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
				return;

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {

		// Cancel is handled here, before any queued intent is processed
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread as soon as the intent arrives, while onHandleIntent may
				// be busy on the worker thread. The flag is never cleared in this class, so later
				// loads and expansions on this instance report cancelled.
				cancelled = true;

				// Load currently in progress?
				if (fileTask != null) {
					fileTask.state = TaskState.CANCELLED;
				}

				// Expansion currently in progress?
				if (expandTask != null) {
					expandTask.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startID);
	}

	// Saves the given playlist on the current thread
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// fileTask now points at the save task. A cancel in onStartCommand marks it cancelled,
		// while onDestroy skips it when the status is SAVING.
		fileTask = new PlaylistFile(playlist);
		if (fileTask == null) {
			return;
		}

		try {
			// Keeps the IOException handler below reachable
			if (false) {
				throw (IOException) null;
			}
			fileTask.save(this, filename);

			// Saved: Set status to saved
			setStatus(PlaylistStatus.SAVED);

			// Broadcast to any interested listeners
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);

			broadcast.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcast);

			return;

		} catch (IOException exc) {
			// Failed to save: Log exception trace
			exc.printStackTrace();
		}

		// Reached only when the save threw an IOException; the success path returns above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	// Updates status and writes to preferences
	private void setStatus(PlaylistStatus newStatus) {

		status = newStatus;
		// commit writes synchronously, so readStatus sees the new status once this returns. It
		// runs on the calling thread.
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, newStatus.name());
				// Writes synchronously
				editor.commit();
			}
		}
	}

	// Broadcasts error-related events
	private void broadcastError(String filename, String playlistID) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// Sends the current status, so setStatus must be called before broadcastError.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			// Extra playlist ID
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(broadcast);
	}


	// True if the stored status is EXPANDING
	static boolean isExpanding(ContextWrapper parent) {

		return (readStatus(parent) == PlaylistStatus.EXPANDING);
	}

	// True if the stored status is LOADING or EXPANDING
	static boolean isLoading(ContextWrapper parent) {

		PlaylistStatus status = readStatus(parent);
		// EXPANDING counts as loading here. isSaving also counts it, as an expansion with doSave
		// ends in a save.
		return ((status == PlaylistStatus.LOADING) ||
			 (status == PlaylistStatus.EXPANDING));}

	// True if the stored status is SAVING or EXPANDING
	static boolean isSaving(ContextWrapper parent) {

		PlaylistStatus status = readStatus(parent);
		return ((status == PlaylistStatus.SAVING) ||
			 (status == PlaylistStatus.EXPANDING));
	}
}
