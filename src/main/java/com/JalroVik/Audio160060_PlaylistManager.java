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
public class Audio160060_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread.
	 * Volatile makes a cancel set there visible to the running task.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Set only by CANCEL and never cleared here, so every later request in this instance sees it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static and shared by all instances in the process, so the playlist survives the service
	 * being destroyed. It changes only through setCurrentPlaylist or a successful expand.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Get the current working copy playlist
	 * @return the current working copy playlist, or null if none
	 */
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	public Audio160060_PlaylistManager() {
		super("Audio160060_PlaylistManager");
	}

	/**
	 * Load the current playlist from internal or external storage
	 * @param playlistFilename name of file to load
	 * @param maxAgeMillisecs max number of milliseconds since last modified
	 * @return A playlist object loaded from file
	 */

	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs){
		
		// Returns null with ERROR_LOADING when the file reports a cancel or an error without
		// throwing.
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
					// Stale covers both a delta above the maximum and a negative delta from a
					// future timestamp. For example, with maxAge 3600000 (one hour) and a file
					// modified 90 minutes ago, the delta is 5400000 and the result is STALE with
					// null returned.
					long deltaMillisecs = millisecs-lastModifiedMillisecs;

					// a non-positive maximum age means the file never goes stale
					if (maxAgeMillisecs<=0L || (deltaMillisecs>=0L && deltaMillisecs<=maxAgeMillisecs)) {
						returnPlaylist = playlistFile.getPlaylist(this);
						// Stored after readPlaylist returns, so a read that throws IOException
						// ends as ERROR_LOADING instead.
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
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

	/**
	 * Read the current status of the PlaylistManager from SharedPreferences
	 * @param contextWrapper context used to access the SharedPreferences
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){

		// The preferences file name is specific to this class, so this status is kept apart from
		// the Audio160059 manager's. setStatus must write the same name and key.
		PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.JalroVik.Audio160060.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a stored name that is not a current
			// constant.
			theStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return theStatus;
	}

	/**
	 * set the current playlist
	 * @param thePlaylist the new current playlist
	 */
	
	static void setCurrentPlaylist(Playlist thePlaylist){
		currentPlaylist = thePlaylist;
	}

	/**
	 * Write the current playlist to file
	 * @param thePlaylist Playlist object to save
	 * @param playlistFilename the file to save it to
	 */

	private void savePlaylist(Playlist thePlaylist, String playlistFilename){
		if (thePlaylist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			// Needed because the auto-save after EXPAND arrives here directly. It also tells
			// onDestroy not to cancel the file mid-save.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(thePlaylist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.JalroVik.Audio160060.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcastIntent);
					// Return so that success skips the failure path, which covers a null playlist,
					// a null or empty name, and an IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	/**
	 * Set current status
	 * @param theStatus Current status of playlist manager
	 */
	
	private void setStatus(PlaylistStatus theStatus){

		// The in-memory copy serves broadcastError, and the stored copy serves the static checks.
		// commit is synchronous, so the value is on disk before the next broadcast.
		status = theStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.JalroVik.Audio160060.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS", theStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Send a broadcast of an error condition to receiving objects
	 * @param filename file that which could not be accessed
	 * @param id playlist ID 
	 */
	
	private void broadcastError(String filename, String id){
		Intent broadcastError = new Intent();
		broadcastError.setAction("com.JalroVik.Audio160060.PlaylistManager.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field, so set the failure status before calling.
		broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
		if (id!=null) broadcastError.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(broadcastError);

	}

	/**
	 * Returns true if currently busy expanding a playlist
	 * @param contextWrapper context used to read the status
	 * @return True if busy expanding playlist
	 */
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if currently busy loading or expanding a playlist
	 * @param contextWrapper context used to read the status
	 * @return True if busy loading or expanding a playlist
	 */
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING);

	}

	/**
	 * Returns true if currently busy saving or expanding a playlist
	 * @param contextWrapper context used to read the status
	 * @return True if busy saving or expanding a playlist
	 */
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus theStatus = readStatus(contextWrapper);
		return (theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Cancels procedures gracefully before destroying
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
		// Unlike the file, the expander is cancelled even during SAVING.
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
			if ("com.JalroVik.Audio160060.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				// get parameters
				String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms (24 hours). Zero or less skips the age check.
				long maxAgeMillisecs = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename)) {
					theNewPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked before the result, so a cancel discards even a successfully read
					// playlist and the current playlist is kept.
					if (cancelled || (playlistFile !=null && playlistFile.isCancelled()) || (playlistExpander!=null && playlistExpander.isCancelled()))	{
						// upon cancel, abort and broadcast error
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (theNewPlaylist!=null) {
						// upon success, broadcast that new playlist has successfully loaded
						if (theNewPlaylist!=null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.JalroVik.Audio160060.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so that receivers see the loaded
							// playlist through getCurrentPlaylist.
							setCurrentPlaylist(theNewPlaylist);
							broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// if unable to load playlist, broadcast that it was not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.JalroVik.Audio160060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// received a load request without specifying a file to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}

			} else if ("com.JalroVik.Audio160060.PlaylistManager.action.EXPAND".equals(action)) {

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
					// True for a null filename too, and savePlaylist then reports ERROR_SAVING.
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

					// A cancel during expansion takes precedence over any returned playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported when the request was refused above
					} else if (playlistExpander!=null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.JalroVik.Audio160060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast so that receivers read the expanded
							// playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after EXPANDED is stored, so the status moves on to SAVING and then
						// SAVED or ERROR_SAVING.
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

			} else if ("com.JalroVik.Audio160060.PlaylistManager.action.SAVE".equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				String filename=intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				// Saves the shared working copy. With no current playlist this ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,filename);

			} else if ("com.JalroVik.Audio160060.PlaylistManager.action.CANCEL".equals(action)) {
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
			// onStartCommand runs on the main thread ahead of the queue, so this reaches work
			// already in progress on the worker thread.
			if ("com.JalroVik.Audio160060.PlaylistManager.action.CANCEL".equals(action)) {
				// fast track - just set the cancelled flag
				cancelled = true;
				if (playlistFile!=null) playlistFile.state = TaskState.CANCELLED;
				if (playlistExpander!=null) 
					playlistExpander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, which is why onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
