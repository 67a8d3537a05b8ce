/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each step both as broadcasts and as a status name in a private preferences file.
 * LOAD reads a cached PlaylistFile, checks its age against a maximum and publishes the result into
 * a static field. EXPAND builds a new playlist from that one plus four string-array resources and
 * can chain into a save, while SAVE writes the static playlist to a named file. CANCEL is acted on
 * in onStartCommand before queuing: it sets a flag and cancels the store and the expander, and the
 * worker tests these after each long step.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class Audio160061_PlaylistManager extends IntentService {
	// note that we save status in a preference so that it can be queried by any class
	private static final String STATUS = "STATUS";
	/**
	 * The two manager classes use different preferences file names here, so their statuses do not
	 * overwrite each other; getStatus opens the file through the caller's context.
	 */
	private static final String PREFERENCES = "com.JalroVik.Audio160061.PlaylistManager";

	// A PlaylistFile is used to cache a Playlist in a file (on the file system)
	private volatile PlaylistFile store;

	// A PlaylistExpander expands the current Playlist with the track arrays
	// named in the EXPAND intent; it can be cancelled while it runs.
	private volatile PlaylistExpander expander;

	/**
	 * Static, so the playlist set by one LOAD or EXPAND stays available to later requests and to
	 * getCurrentPlaylist callers across service instances for as long as the process lives.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status written by setStatus; the error and NOT_LOADED broadcasts read it for
	 * EXTRA_STATUS, and onDestroy checks it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// set by onStartCommand() when a cancel request arrives so that
	// onHandleIntent() can stop what it is doing
	private volatile boolean cancelled;

	public Audio160061_PlaylistManager() {
		super("Audio160061_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the cache is stale, missing, unreadable, cancelled or failed, and the
	 * status says which. A cancelled header read leaves the status unchanged, and a failed one
	 * records ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long cacheExpirationDateMilliseconds) {
		Playlist playlist = null;
		// The new store goes into the field before load so that onStartCommand or onDestroy can
		// mark this read as cancelled while it runs.
		store = new PlaylistFile();

		if (null != store) {
			try {
				// Taken before load, so the age is measured from when the read began rather than
				// when it finished.
				final long currentTimeMillis = System.currentTimeMillis();
				store.load(this, filename);
				if ((!store.isCancelled()) && (!store.isFailed())) {
					// Example: with the default limit of 86400000 ms, a timestamp 90000000 ms
					// before now gives cacheAge 90000000, which is above the limit, so the status
					// becomes STALE and null is returned. A timestamp in the future gives a
					// negative age and is also STALE, and a limit of 0 or less skips the test and
					// reads the playlist.
					long cacheAge = (currentTimeMillis - store.timestamp);

					// the cacheAge >= 0 test should always be true unless the system time was changed
					if ((cacheExpirationDateMilliseconds > 0L) && ((cacheAge < 0) || (cacheAge > cacheExpirationDateMilliseconds))) {
						// cache has expired
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Only this branch builds a playlist from the store; every other path
						// returns null.
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass of it; a missing cache
				// becomes NOT_FOUND so receivers can tell it from an unreadable one.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted status through any context, so components outside this service can poll
	 * it. Returns UNKNOWN if nothing has been written yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper activity) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if ((null != preferences) && preferences.contains(STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Replaces the playlist that EXPAND starts from and SAVE writes; with null, both of those
	 * requests end in an error broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio160061_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the
	 * filename on success. A null playlist, a null or empty filename, or an IOException from save
	 * ends in ERROR_SAVING plus a BROADCAST_ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((null == playlist) || (null == filename) || "".equals(filename)) {
			setLastError(filename, PlaylistStatus.ERROR_SAVING);
		}
		else {
			// Set here as well because EXPAND calls this method right after EXPANDED, and
			// onDestroy only leaves the store running while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistFile(playlist);
			if (null != store) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					{
						// broadcast the event

						Intent intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_SAVED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent);
					}

					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			// we only get here on an error
			setLastError(filename, PlaylistStatus.ERROR_SAVING);
		}
	}

	/**
	 * Sets the field first so that a broadcast built right afterwards sees the new value. It then
	 * writes the name with commit, which is synchronous, so getStatus elsewhere reads it once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			if (null != editor) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Must run after setStatus, since EXTRA_STATUS comes from the status field; the filename and
	 * playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {
		// broadcast the event

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {intent.putExtra(EXTRA_FILENAME, filename);}
		if (null != currentPlaylistId) {intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper activity) {
		return (getStatus(activity) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted value like the other helpers, so if the process dies mid-task the
	 * in-progress status remains until the next setStatus call.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = getStatus(activity);
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = getStatus(activity);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running or pending store is cancelled unless a save is under way, in which case the
		// save is left to finish; an unfinished expander is cancelled whatever the status.
		if ((status != PlaylistStatus.SAVING)
				&& (null != store)
				&& (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}

		if ((null != expander)
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each branch writes an in-progress status before working, so getStatus reports LOADING,
		// EXPANDING or SAVING for the whole time the request runs.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 86400000 ms, that is 24 hours; a value of 0 or
				// less turns off the expiry test in loadPlaylist.
				long cacheExpirationDateMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if ((null == filename) || "".equals(filename)) {
					setLastError(filename, PlaylistStatus.ERROR_LOADING);
				}
				else {
					Playlist playlist = loadPlaylist(filename, cacheExpirationDateMilliseconds);
					// Cancellation is tested before the result, so a playlist read just before a
					// cancel is dropped and CANCELLED_LOADING is broadcast instead.
					if (cancelled
							|| ((null != store) && store.isCancelled())
							|| ((null != expander) && expander.isCancelled())) {
						setLastError(filename, PlaylistStatus.CANCELLED_LOADING);
					}
					else if (null != playlist) {
						if (null != playlist) {
							// broadcast the event

							Intent eventIntent = new Intent();
							eventIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes only on a successful, uncancelled load;
							// a failed load keeps the previous one.
							currentPlaylist = playlist;
							eventIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(eventIntent);
						}
					}
					else {
						// broadcast the event

						Intent eventIntent = new Intent();
						eventIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the cause: STALE, NOT_FOUND or ERROR_LOADING.
						eventIntent.putExtra(EXTRA_STATUS, status.name());
						eventIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(eventIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field and holds the playlist this expansion starts
				// from, even if setCurrentPlaylist is called meanwhile.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (null != currentPlaylist) {
					boolean saveAfterExpanding = false;
					Playlist playlist = null;
					String currentPlaylistId = currentPlaylist.getId();

					// Each extra names a string-array resource; the four arrays are read below and
					// passed to addTracks in the order files, titles, descriptions, track types.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Any filename other than the empty string lets SAVE_AFTER_EXPANDING be read,
					// including null, in which case savePlaylist later reports ERROR_SAVING.
					if (! "".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel that arrived while this intent waited in the queue skips building
					// altogether.
					if (cancelled) {
						setLastError(null, PlaylistStatus.CANCELLED_EXPANDING, currentPlaylist.getId());
					}
					else if (null != currentPlaylist) {
						Resources resources = getResources();

						if (null != resources) {
							// Stored in the field before building so that a cancel through
							// onStartCommand or onDestroy can reach it.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());

							if (null != expander) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								// Copies settings, play order and repeat mode from the current
								// playlist, appends the resource tracks and builds; a null result
								// is reported as ERROR_EXPANDING below.
								playlist =
										expander
										.withSettings(currentPlaylist.getSettings())
										.setPlayOrder(currentPlaylist.getPlayOrder())
										.setRepeatMode(currentPlaylist.getRepeatMode())
										.withSettings(currentPlaylist.getSettings())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					if (cancelled || ((null != expander) && expander.isCancelled())) {
						// Prevents a second CANCELLED_EXPANDING error when the early cancel branch
						// above has already sent one.
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setLastError(null, PlaylistStatus.CANCELLED_EXPANDING, currentPlaylistId);
						}
					}
					else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);

						if (null != playlist) {
							// broadcast the event

							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the shared one before the broadcast,
							// so receivers that call getCurrentPlaylist see it.
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}

						// The save runs on this same worker thread, moving the status from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {savePlaylist(playlist, filename);}
					}
					else {
						setLastError(null, PlaylistStatus.ERROR_EXPANDING, currentPlaylistId);
					}
				}
				else {
					setLastError(null, PlaylistStatus.ERROR_EXPANDING);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Written before savePlaylist checks its inputs, so a request with no playlist or
				// filename shows SAVING briefly before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * Cancel requests take effect here at once, outside the worker queue.
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((null != intent) && ACTION_CANCEL.equals(intent.getAction())) {
			// The flag is never reset, so later LOAD and EXPAND intents handled by this same
			// instance also report as cancelled.
			cancelled = true;
			if (null != store) {
				store.state = TaskState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void setLastError(String filename, PlaylistStatus playlistStatus) {
		setLastError(filename, playlistStatus, null);
	}

	private void setLastError(String filename, PlaylistStatus playlistStatus, String currentPlaylistId) {
		// The status is stored first because broadcastError reads it for EXTRA_STATUS.
		setStatus(playlistStatus);
		broadcastError(filename, currentPlaylistId);
	}

	private static final String PACKAGE_NAME = "com.JalroVik";

	/**
	 * Actions carry the class number, so each of the two manager classes answers only its own
	 * intents.
	 */
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Audio160061.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = PACKAGE_NAME + ".Audio160061.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Audio160061.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".Audio160061.PlaylistManager.action.SAVE";

	private static final String BROADCAST_ACTION = PACKAGE_NAME + ".Audio160061.PlaylistManager.broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_ACTION + ".ERROR";

	/**
	 * Extra keys leave out the class number, so both manager classes use the same extra names.
	 */
	public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
}
