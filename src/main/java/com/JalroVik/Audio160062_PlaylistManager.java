/*
 * Handles playlist LOAD, EXPAND and SAVE requests in order on the IntentService worker thread,
 * publishing progress as broadcasts and as a status name kept in its own preferences file. A LOAD
 * reads a cached PlaylistFile, rejects it if older than the given limit and otherwise stores the
 * playlist in a static field. EXPAND derives a new playlist from that field and four string-array
 * resources, optionally saving it, and SAVE writes the static playlist to a file. CANCEL bypasses
 * the queue in onStartCommand, raising a flag and cancelling the active store and expander, which
 * the worker re-checks after loading or building.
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
public class Audio160062_PlaylistManager extends IntentService {
	/**
	 * Key under which setStatus stores the status name, so any class with a context can query it
	 * through getStatus.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * Differs from the other manager's file name, keeping the two statuses separate.
	 */
	private static final String PREFERENCES = "com.JalroVik.Audio160062.PlaylistManager";

	// A PlaylistFile is used to cache a Playlist in a file (on the file system)
	private volatile PlaylistFile store;

	// A PlaylistExpander expands the current Playlist with the track arrays
	// named in the EXPAND intent; it can be cancelled while it runs.
	private volatile PlaylistExpander expander;

	/**
	 * Static, so it outlives this service instance; later EXPAND and SAVE requests and
	 * getCurrentPlaylist callers all use it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Copy of the latest status; broadcastError and the NOT_LOADED broadcast take EXTRA_STATUS
	 * from it, and onDestroy reads it to avoid cancelling a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// set by onStartCommand() when a cancel request arrives so that
	// onHandleIntent() can stop what it is doing
	private volatile boolean cancelled;

	public Audio160062_PlaylistManager() {
		super("Audio160062_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the cache is stale, missing, unreadable, cancelled or failed, and the
	 * status records which. A cancelled header read leaves the status as it was, and a failed one
	 * records ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long cacheExpirationDateMilliseconds) {
		Playlist playlist = null;
		// Assigned to the field before reading so that a cancel arriving through onStartCommand or
		// onDestroy can reach this load.
		store = new PlaylistFile();

		if (null != store) {
			try {
				// Read before load, so time spent reading does not add to the computed age.
				final long currentTimeMillis = System.currentTimeMillis();
				store.load(this, filename);
				if ((!store.isCancelled()) && (!store.isFailed())) {
					// Example: limit 86400000 ms and a file stamped 100000000 ms ago give cacheAge
					// 100000000, above the limit, so STALE is set and null returned. A negative
					// age from a future stamp is also STALE, and a limit of 0 or below always
					// takes the else branch.
					long cacheAge = (currentTimeMillis - store.timestamp);

					// the cacheAge >= 0 test should always be true unless the system time was changed
					if ((cacheExpirationDateMilliseconds > 0L) && ((cacheAge < 0) || (cacheAge > cacheExpirationDateMilliseconds))) {
						// cache has expired
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The only place a playlist is taken from the store; every other path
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
				// Must precede the IOException catch since it is a subclass; an absent cache is
				// reported as NOT_FOUND, distinct from ERROR_LOADING.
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
	 * Reads through the caller's context, so activities can poll progress without binding. Gives
	 * UNKNOWN before any status is written; valueOf throws IllegalArgumentException on a name that
	 * is not a PlaylistStatus.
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
	 * Sets the playlist that EXPAND builds from and SAVE writes; leaving it null makes both
	 * requests broadcast an error.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio160062_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * On success broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException leads to ERROR_SAVING and BROADCAST_ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((null == playlist) || (null == filename) || "".equals(filename)) {
			setLastError(filename, PlaylistStatus.ERROR_SAVING);
		}
		else {
			// Repeated here because EXPAND enters this method directly after EXPANDED, and
			// onDestroy spares the store only while the status is SAVING.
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
	 * The field is updated first for broadcasts built right after, then the name is written with
	 * commit, which finishes before returning so getStatus in another component sees it.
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
	 * Call only after setStatus, since EXTRA_STATUS is taken from the field; filename and playlist
	 * id are added only when non-null.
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
	 * Based on the persisted value, so a task interrupted by process death leaves its in-progress
	 * status until the next setStatus.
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
		// Leaves a save in progress to finish but cancels a running or pending load; an unfinished
		// expander is cancelled in every status.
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
		// Each branch first records an in-progress status, so getStatus shows LOADING, EXPANDING
		// or SAVING while the work runs.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86400000 ms, which is 24 hours; a value of 0 or below disables
				// expiry in loadPlaylist.
				long cacheExpirationDateMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if ((null == filename) || "".equals(filename)) {
					setLastError(filename, PlaylistStatus.ERROR_LOADING);
				}
				else {
					Playlist playlist = loadPlaylist(filename, cacheExpirationDateMilliseconds);
					// Checked before the result, so a playlist read just before a cancel is
					// discarded and CANCELLED_LOADING is broadcast.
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
							// Only a successful, uncancelled load replaces the shared playlist;
							// otherwise the previous one remains.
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
				// The local shadows the static field, so this expansion keeps one starting
				// playlist even if setCurrentPlaylist runs meanwhile.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (null != currentPlaylist) {
					boolean saveAfterExpanding = false;
					Playlist playlist = null;
					String currentPlaylistId = currentPlaylist.getId();

					// Each id names a string-array resource; the arrays go to addTracks as files,
					// titles, descriptions and track types.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test; savePlaylist then reports
					// ERROR_SAVING for it.
					if (! "".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel received while this intent was queued skips the build.
					if (cancelled) {
						setLastError(null, PlaylistStatus.CANCELLED_EXPANDING, currentPlaylist.getId());
					}
					else if (null != currentPlaylist) {
						Resources resources = getResources();

						if (null != resources) {
							// Kept in the field while building so that onStartCommand or onDestroy
							// can cancel it.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());

							if (null != expander) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								// Carries over settings, play order and repeat mode, adds the
								// resource tracks and builds; a null result leads to
								// ERROR_EXPANDING below.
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
						// Avoids a duplicate CANCELLED_EXPANDING error when the early cancel
						// branch has already sent one.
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
							// Set before sending, so a receiver calling getCurrentPlaylist gets
							// the expanded playlist.
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}

						// Runs on the worker thread right after the EXPANDED broadcast, moving the
						// status to SAVING and then SAVED or ERROR_SAVING.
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
				// Recorded before savePlaylist validates its inputs, so an invalid request shows
				// SAVING briefly before ERROR_SAVING.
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
			// Never cleared, so any later LOAD or EXPAND handled by this instance also ends as
			// cancelled.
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
		// Order matters because broadcastError reads the status field for EXTRA_STATUS.
		setStatus(playlistStatus);
		broadcastError(filename, currentPlaylistId);
	}

	private static final String PACKAGE_NAME = "com.JalroVik";

	/**
	 * The class number in each action keeps this manager's intents apart from the other manager's.
	 */
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Audio160062.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = PACKAGE_NAME + ".Audio160062.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Audio160062.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".Audio160062.PlaylistManager.action.SAVE";

	private static final String BROADCAST_ACTION = PACKAGE_NAME + ".Audio160062.PlaylistManager.broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_ACTION + ".ERROR";

	/**
	 * Extra keys carry no class number and are the same in both manager classes.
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
