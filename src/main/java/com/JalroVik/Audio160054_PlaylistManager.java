/*
 * Serves playlist LOAD, EXPAND and SAVE requests sequentially on an IntentService worker thread,
 * broadcasting the outcome of each. A load reads a PlaylistFile, checks its age and sets the
 * static current playlist. An expand builds a new playlist from that one plus tracks from
 * string-array resources through a PlaylistExpander, optionally saving it. A save writes the
 * current playlist out. setStatus records every state in memory and in shared preferences for the
 * static query helpers, and onStartCommand handles cancel intents immediately by signalling the
 * active task objects.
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

/**
 * <p/>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio160054_PlaylistManager extends IntentService {

	/**
	 * Dispatched in onHandleIntent; CANCEL is handled in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = "com.JalroVik.Audio160054.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.JalroVik.Audio160054.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.JalroVik.Audio160054.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.JalroVik.Audio160054.PlaylistManager.action.CANCEL";

	/**
	 * Keys for request extras and broadcast extras; FILENAME and PLAYLIST_ID appear in both.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.JalroVik.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.JalroVik.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.JalroVik.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Added to ERROR and PLAYLIST_NOT_LOADED broadcasts, carrying the status name that explains
	 * the outcome.
	 */
	private static final String EXTRA_STATUS = "com.JalroVik.PlaylistManager.extra.STATUS";

	/**
	 * Outcome broadcast actions, each sent with CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.JalroVik.Audio160054.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.JalroVik.Audio160054.PlaylistManager.broadcast.ERROR";

	/**
	 * setStatus writes the status name under this key, and readStatus turns it back into an enum
	 * with valueOf.
	 */
	private static final String PLAYLIST_MANAGER_SHARED_PREFS = "com.JalroVik.Audio160054.PlaylistManager";
	private static final String PLAYLIST_MANAGER_SHARED_PREFS_KEY_STATUS = "STATUS";

	/**
	 * The worker thread writes these while onStartCommand and onDestroy read them on the main
	 * thread; volatile keeps those writes visible across threads.
	 */
	private volatile PlaylistFile playlistCache = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Set by a cancel intent and not reset anywhere here, so it also applies to later LOAD and
	 * EXPAND requests on this instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Last status set in memory; broadcasts read it, so they must follow the matching setStatus
	 * call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio160054_PlaylistManager() {
		super("Audio160054_PlaylistManager");
	}

	/**
	 * A static field, so the playlist is shared by all instances in the process; LOAD and EXPAND
	 * set it, and EXPAND and SAVE use it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist playlst) {
		currentPlaylist = playlst;
	}

	/**
	 * Equals 86,400,000 ms and is used as the max age when a LOAD intent has none.
	 */
	private static final int MAX_PLAYLIST_AGE_MS = 1 * 24 * 60 * 60 * 1000; // 1
																		// day

	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMs) {

		// The new PlaylistFile is kept in playlistCache so a cancel can signal it; the method
		// returns a playlist only for a load that was not cancelled, did not fail and is within
		// the age limit.
		Playlist plst = null;

		playlistCache = new PlaylistFile();
		if (playlistCache != null) {
			try {
				// Sampled before the load, so reading time does not add to the measured age.
				long currentTime = System.currentTimeMillis();

				playlistCache.load(this, filename);
				if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
					// With the default limit, a timestamp 100,000,000 ms old exceeds 86,400,000
					// and gives STALE and null; a timestamp ahead of currentTime gives a negative
					// age and is also STALE.
					long playlistAgeMs = currentTime - playlistCache.timestamp;
					// a non-positive maximum age disables the staleness check
					if ((maxPlaylistAgeMs > 0)
							&& ((playlistAgeMs < 0) || (playlistAgeMs > maxPlaylistAgeMs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						plst = playlistCache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistCache.isFailed()) {
					// Only a failed load sets ERROR_LOADING here; a load that was cancelled
					// without failing leaves LOADING, and onHandleIntent reports the cancellation
					// instead.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// A missing file gives NOT_FOUND; this catch precedes IOException because
				// FileNotFoundException extends it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		// Null means nothing usable was loaded. The stored status tells STALE, NOT_FOUND and
		// ERROR_LOADING apart, and stays LOADING if the load was cancelled.
		return plst;
	}

	/**
	 * Yields UNKNOWN until some status has been stored, because the key is checked before
	 * getString is called.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus pstatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				PLAYLIST_MANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
		if ((sp != null)
				&& (sp.contains(PLAYLIST_MANAGER_SHARED_PREFS_KEY_STATUS)))
			pstatus = PlaylistStatus.valueOf(sp.getString(
					PLAYLIST_MANAGER_SHARED_PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		return pstatus;
	}

	/**
	 * Saves plst to filename with a new PlaylistFile and broadcasts SAVED on success. A null
	 * playlist, a null or empty filename, or an IOException leads to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist plst, String filename) {

		if ((plst != null) && (filename != null)
				&& (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);

			playlistCache = new PlaylistFile(plst);
			if (playlistCache == null)
				return;
			try {

				playlistCache.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);

				// Returning here bypasses the shared failure path below.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	/**
	 * The field is set first, then commit persists the name synchronously, so queries see it
	 * before any following broadcast goes out.
	 */
	private void setStatus(PlaylistStatus pstatus) {
		status = pstatus;

		SharedPreferences sp = this.getSharedPreferences(
				PLAYLIST_MANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor shprEditor = sp.edit();
			if (shprEditor != null) {
				shprEditor.putString(PLAYLIST_MANAGER_SHARED_PREFS_KEY_STATUS,
						pstatus.name());
				shprEditor.commit();
			}
		}
	}

	/**
	 * The status name is always included; the filename and id are included only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String plstId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (plstId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, plstId);
		sendBroadcast(errorIntent);
	}

	/**
	 * These helpers test only the last persisted status, not whether intents are waiting in the
	 * queue.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (Audio160054_PlaylistManager
				.readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus pstatus = Audio160054_PlaylistManager
				.readStatus(context);
		return ((pstatus == PlaylistStatus.LOADING) || (pstatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus pstatus = Audio160054_PlaylistManager
				.readStatus(context);
		return ((pstatus == PlaylistStatus.SAVING) || (pstatus == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * During teardown, a pending or running load is marked cancelled unless the status is SAVING,
	 * and a pending or running expansion is cancelled.
	 */
	@Override
	public void onDestroy() {

		if (status != PlaylistStatus.SAVING)
			if (playlistCache != null)
				if (playlistCache.isPending() || playlistCache.isRunning())
					playlistCache.state = TaskState.CANCELLED;
		if (playlistExpander != null)
			if (playlistExpander.isPending() || playlistExpander.isRunning())
				playlistExpander.cancel();

		super.onDestroy();
	}

	/**
	 * Called on the single worker thread for each queued intent in turn, so requests to this
	 * service never run concurrently.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename check, so queries see the request even if it
				// is rejected at once.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MS);

				// A missing or empty filename ends the request with ERROR_LOADING before any file
				// is opened.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMs);

				// Any sign of cancellation overrides the load result, including an expander
				// cancelled during an earlier EXPAND; a loaded playlist is then dropped rather
				// than made current.
				if (cancelled
						|| ((playlistCache != null) && (playlistCache
								.isCancelled()))
						|| ((playlistExpander != null) && playlistExpander
								.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else {
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// The current playlist is set before LOADED goes out, so receivers
							// reading it get the new playlist.
							Audio160054_PlaylistManager.setCurrentPlaylist(playlist);

							broadcastIntent.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(broadcastIntent);
						}
					} else {
						// The status sent is the one loadPlaylist set, for example STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// The base playlist must come from an earlier LOAD or EXPAND; if it is null, the
				// request ends in ERROR_EXPANDING without a playlist id.
				Playlist existingPlaylist = Audio160054_PlaylistManager.getCurrentPlaylist();
				String existingPlaylistId = null;
				if (existingPlaylist != null)
					existingPlaylistId = existingPlaylist.getId();

				// Each of these ids is 0 when its extra is absent.
				final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// "".equals(null) is false, so a null filename with the flag set still leads to
				// savePlaylist, which rejects it and reports ERROR_SAVING.
				boolean savePlaylistAfterExpand = (!"".equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);

				if (existingPlaylist != null) {

					Playlist expandedPlaylist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());
						return;
					} else {
						Resources res = getResources();

						if (res != null) {
							// The existing id, title, tracks, description, creation time and
							// artwork carry over into the expander, and the four parallel resource
							// arrays supply the added tracks.
							playlistExpander = new PlaylistExpander(
									existingPlaylist.getId(),
									existingPlaylist.getTitle());
							if (playlistExpander != null) {
								String[] files = res
										.getStringArray(filesResId);

								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);

								expandedPlaylist = playlistExpander
										.withTracks(existingPlaylist.getTracks())
										.setDescription(existingPlaylist.getDescription())
										.setCreated(existingPlaylist.getCreated())
										.setArtwork(existingPlaylist.getImageUrl())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}

					// A cancelled expander gives CANCELLED_EXPANDING; otherwise a null result
					// gives ERROR_EXPANDING.
					if ((playlistExpander == null)
							|| !playlistExpander.isCancelled()) {
						if (expandedPlaylist != null)

						{
							setStatus(PlaylistStatus.EXPANDED);

							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is updated before EXPANDED is broadcast,
								// matching the order used in LOAD.
								Audio160054_PlaylistManager
										.setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(
										EXTRA_PLAYLIST_ID,
										expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}

							// The save comes after the EXPANDED broadcast, so receivers get
							// EXPANDED before SAVED or ERROR.
							if (savePlaylistAfterExpand)
								savePlaylist(expandedPlaylist, filename);

						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, existingPlaylistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// savePlaylist sets SAVING only when its inputs are valid, so setting it here
				// keeps the status SAVING even on the rejection path.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(Audio160054_PlaylistManager.getCurrentPlaylist(),
						filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * This runs on the main thread when each intent is delivered, ahead of the queue, so a cancel
	 * reaches the request currently being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {

				// The flag is checked by later code, while the task objects are signalled directly
				// to stop current work; stopSelf then ends the service, and onDestroy cancels
				// again.
				cancelled = true;

				if (playlistCache != null)
					playlistCache.state = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}

		// The intent is still queued by the superclass, including CANCEL, which onHandleIntent
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}

}
