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
 * An IntentService subclass for loading, expanding and saving playlists on a worker thread
 */
public class Audio160059_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread.
	 * Volatile lets a cancel issued there reach the task that is running.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Only a CANCEL request sets this, and nothing here clears it, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so every instance in the process shares the working copy and it outlives a destroyed
	 * service. LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	public Audio160059_PlaylistManager() {
		super("Audio160059_PlaylistManager");
	}

	/**
	 * Load the current playlist from internal or external storage
	 * @param playlistFilename name of file to load
	 * @param maxAgeMillisecs max number of milliseconds since last modified
	 * @return A playlist object loaded from file, or null if it could not be loaded or is stale
	 */

	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs){
		
		// When the file reports a cancel without throwing, this returns null and leaves the
		// status at LOADING; an error without throwing gives ERROR_LOADING.
		long millisecs;
		Playlist returnPlaylist=null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				millisecs = System.currentTimeMillis();

				// open the playlist file
				playlistFile.load(this, playlistFilename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long lastModifiedMillisecs = playlistFile.timestamp;
					// A negative delta means a modification time in the future, which counts as
					// stale. With the default of 86400000 ms (24 hours), a file modified 25 hours
					// ago gives a delta of 90000000 and is reported STALE.
					long deltaMillisecs = millisecs-lastModifiedMillisecs;
					// a non-positive maximum age means the file never goes stale
					if (maxAgeMillisecs<=0L || (deltaMillisecs>=0L && deltaMillisecs<=maxAgeMillisecs)) {
						returnPlaylist = playlistFile.getPlaylist(this);
						// FRESH is stored only after the read returns. An IOException from
						// readPlaylist lands in the handler below as ERROR_LOADING.
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfException) {
				/*
				 * Catch FileNotFoundException before IOException.
				 * FileNotFoundException is subclass of IOException, so order
				 * them from most specific to least specific.
				 */
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return returnPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper){

		// Static callers have no service instance, so they read back the preference that setStatus
		// writes. Both must use the same file name and key.
		PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.JalroVik.Audio160059.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a stored name that is no longer a
			// constant, so renaming a constant breaks reading an older stored status.
			theStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return theStatus;
	}

	static void setCurrentPlaylist(Playlist thePlaylist){
		currentPlaylist = thePlaylist;
	}

	private void savePlaylist(Playlist thePlaylist, String playlistFilename){
		if (thePlaylist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			// The auto-save after EXPAND reaches this method without going through the SAVE
			// action, so SAVING is set again here. onDestroy leaves the file alone only while the
			// status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(thePlaylist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcastIntent);
					// Skips the shared failure path below, which a null playlist, a null or empty
					// name, or an IOException all reach.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	private void setStatus(PlaylistStatus theStatus){

		// broadcastError reads the field, and the static status checks read the preference. commit
		// writes synchronously, so the status is stored before any broadcast that follows.
		status = theStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.JalroVik.Audio160059.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS", theStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String id){
		Intent broadcastError = new Intent();
		broadcastError.setAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so callers must set the failure status first.
		broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
		if (id!=null) broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(broadcastError);

	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING);

	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Cancels running tasks before destroying
	 */
	@Override
	public void onDestroy() {
		// Signal cancel to AsyncTask classes if applicable

		PlaylistStatus theStatus = status;
		if ( theStatus != PlaylistStatus.SAVING) {
			// do not cancel while saving
			if (playlistFile != null) {
				if (playlistFile.isRunning() || playlistFile.isPending()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status is.
		if (playlistExpander!=null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles a call requesting the PlaylistManager to load/expand, save, or cancel based on state
	 * @param intent the request to handle
	 */

	@Override
	protected void onHandleIntent(Intent intent) {

		Playlist theNewPlaylist;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.JalroVik.Audio160059.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				// get parameters
				String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms (24 hours). Zero or a negative value turns the age check
				// off.
				long maxAgeMillisecs = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename)) {
					theNewPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel outranks a successful read: a playlist loaded just before the
					// cancel is discarded and the current playlist stays as it was.
					if (cancelled || (playlistFile !=null && playlistFile.isCancelled()) || (playlistExpander!=null && playlistExpander.isCancelled()))	{
						// upon cancel, abort and broadcast error
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (theNewPlaylist!=null) {
						// upon success, broadcast that new playlist has successfully loaded
						if (theNewPlaylist!=null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending so that receivers calling getCurrentPlaylist
							// see the new playlist.
							setCurrentPlaylist(theNewPlaylist);
							broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// if unable to load playlist, broadcast that it was not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// received a load request without specifying a file to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}

			} else if ("com.JalroVik.Audio160059.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// get the working copy
				theNewPlaylist = currentPlaylist;

				if (theNewPlaylist != null) {

					String playlistID = theNewPlaylist.getId();

					//retrieve parameters
					int filesResId= intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId= intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId= intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId= intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename= intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean autoSavePlaylist = intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
							&& !"".equals(filename);

					// expand new playlist based on resources
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						if (theNewPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistExpander = new PlaylistExpander(
										theNewPlaylist.getId(),
										theNewPlaylist.getTitle()
										);
								if (playlistExpander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] types = resources.getStringArray(typesResId);
									expandedPlaylist = playlistExpander
											.setDescription(theNewPlaylist.getDescription())
											.withTracks(theNewPlaylist.getTracks())
											.setCurrentIndex(theNewPlaylist.getCurrentIndex())
											.withSettings(theNewPlaylist.getSettings())
											.addTracks(files,
													titles,
													descriptions,
													types)
													.build();
								}
							}
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// cancelled before the expander was built, already reported above
					} else if (playlistExpander!=null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.JalroVik.Audio160059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so that receivers read the expanded
							// playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (autoSavePlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					// received an expand request, but the current playlist was null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.JalroVik.Audio160059.PlaylistManager.action.SAVE".equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				String filename=intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist,filename);

			} else if ("com.JalroVik.Audio160059.PlaylistManager.action.CANCEL".equals(action)) {
				/* this request is handled in onStartCommand since
				 * receipt of this request here means it could not be processed in
				 * a timely manner
				 */
			}
		}
	}

	/**
	 * Catches and processes CANCEL action
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent!=null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a CANCEL reaches a task the
			// worker thread is already running.
			if ("com.JalroVik.Audio160059.PlaylistManager.action.CANCEL".equals(action)) {
				// fast track - just set the cancelled flag
				cancelled = true;
				if (playlistFile!=null) playlistFile.state = TaskState.CANCELLED;
				if (playlistExpander!=null) 
					playlistExpander.cancel();
				stopSelf();
			}
		}
		// The superclass still queues the CANCEL intent, which is why onHandleIntent keeps an
		// empty branch for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
