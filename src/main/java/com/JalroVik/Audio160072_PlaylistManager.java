package com.JalroVik;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread, in the order they
 * arrive. CANCEL is acted on in onStartCommand on the main thread so it can reach work already
 * running. Progress is kept as a PlaylistStatus in private preferences and announced by
 * broadcasts.
 */
public class Audio160072_PlaylistManager extends IntentService {
	// These are the actions and broadcasts that the service "queues up".
    public static final String PLAYLIST_MANAGER = "com.JalroVik.Audio160072.PlaylistManager";

    /**
     * Actions and broadcasts include the class-specific PLAYLIST_MANAGER, so each manager class
     * has its own set and receivers must register for the matching one.
     */
    public static final String ACTION_PREFIX = PLAYLIST_MANAGER + '.' + "action" + '.';
    public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    public static final String BROADCAST_PREFIX = PLAYLIST_MANAGER + '.' + "broadcast" + '.';
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long DEFAULT_PLAYLIST_MAX_AGE = 86400000L; // 24 hours in milliseconds;

	private static final String KEY_STATUS = "STATUS";

	/**
	 * This preferences file is per class, so each manager keeps its own persisted status.
	 */
	private static final String APP_PREFS_NAME = "com.JalroVik.Audio160072.PlaylistManager";
	/**
	 * Unlike the actions, extra keys share one prefix across manager classes, so the same keys
	 * work for either class.
	 */
	private static final String EXTRA_PREFIX = "com.JalroVik.PlaylistManager.extra";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + '.' + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + '.' + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + '.' + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + '.' + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + '.' + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + '.' + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + '.' + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + '.' + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + '.' + "STATUS";

    /**
     * Static, so it outlives a service instance and is handed to callers through
     * getCurrentPlaylist. Here only the worker thread assigns it.
     */
    private static Playlist currentPlaylist; // represents the current in-memory playlist

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * replaces these on the worker thread.
     */
    private volatile PlaylistFile playlistFile; // the current on-disk playlist file if any
	private volatile PlaylistExpander expander; // the current PlaylistExpander if any
	/**
	 * Only ever set to true here; a new service instance starts with it false.
	 */
	private volatile boolean cancelled; // if a cancel action was received
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // current status of the service

    // Static accessor to private static field.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a saved playlist file and return its corresponding Playlist.
     */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		// Returns null when the file is stale, missing, unreadable, failed or cancelled. The
		// status tells which, except that a cancelled read leaves it as it was.
		Playlist playlist = null; // value to return

		// Load the playlist if it is still good.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The time is taken before the read, so a slow read does not add to the file's
				// age.
				final long time = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					final long age = time - playlistFile.timestamp;
					// A maxAge of 0 or less accepts any age, and a timestamp in the future counts
					// as stale. With maxAge 86,400,000, a file written 25 h ago has age
					// 90,000,000, so it is STALE and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so this catch must stay before the
				// general one.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

    /**
     * Reads what setStatus persisted, so any component can query it whether or not the service
     * runs. Returns UNKNOWN if nothing was stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                String statusString = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(statusString);
            }
        }

        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * Save a Playlist in a saved playlist file.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
        // Every path that does not finish the write ends in ERROR_SAVING plus an error broadcast:
        // a null playlist, a null or empty name, or an IOException.
        boolean saved = false;

        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the file in the field lets onStartCommand and onDestroy see the save in
            // progress.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
			    try {
				    playlistFile.save(this, fileName);
                    saved = true;
                    // Status becomes SAVED before the broadcast, so receivers calling readStatus
                    // see it.
                    setStatus(PlaylistStatus.SAVED);
                    // Notify that we saved the playlist
                    Intent saved_intent = new Intent();
                    saved_intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    saved_intent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(saved_intent);
			    } catch (IOException e) {
				    e.printStackTrace();
			    }
            }
	   }

        if (!saved) {
            // Notify that we couldn't save the playlist
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
	}

    /**
     * Sets the field before persisting it. broadcastError reads the field, so call this first.
     * commit writes synchronously, so readStatus elsewhere sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences playlistManagerPrefs = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        if (playlistManagerPrefs != null) {
            SharedPreferences.Editor prefsEditor = playlistManagerPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_STATUS, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends this.status, so callers set the matching error status first. A null file name or id is
     * left out of the intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Notify listeners of the error together with the current status
        Intent error_intent = new Intent();
        error_intent.setAction(BROADCAST_ERROR);
        error_intent.addCategory(Intent.CATEGORY_DEFAULT);
        error_intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            error_intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            error_intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(error_intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

	public Audio160072_PlaylistManager() {
		super("Audio160072_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        // Mark a running load or save as cancelled, unless the service is saving
        if (this.status != PlaylistStatus.SAVING && playlistFile != null
                && (this.playlistFile.isPending() || this.playlistFile.isRunning())) {
            this.playlistFile.state = TaskState.CANCELLED; // Mark the current action cancelled
        }

        // Cancel the expander
        if (this.expander != null && !this.expander.isFinished()) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            String intentAction = intent.getAction();
            if (ACTION_LOAD.equals(intentAction)) { // load playlist from file
                // Persisted first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                // Get the filename from the intent
                String fileName = intent.getStringExtra(EXTRA_FILENAME);

                // Get the max age to accept the playlist file (maxAge == 0 means always accept)
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE);

                Playlist playlist = null;

                boolean proceed = true;
                // A null or empty name skips loading and reports ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAge);
                } else {
                    // Abort everything
                    proceed = false;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }

                // Checked after loading, so a cancel that arrives mid-load discards even a
                // playlist that was read. A cancelled expander left from an earlier EXPAND also
                // stops the load.
                if (proceed && (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) ||
                        (this.expander != null && this.expander.isCancelled()))) {
                    // Cancel immediately if playlist task or the PlaylistFile task is/was cancelled
                    proceed = false;
                    // Notify that the user hit cancel while we were loading the playlist file
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }

                if (proceed) {
                    if (playlist != null) {
                        if (playlist != null) {
                            // Yes! Broadcast that the playlist was loaded.
                            Intent playlistLoaded_intent = new Intent();
					        playlistLoaded_intent.setAction(BROADCAST_PLAYLIST_LOADED);
					        playlistLoaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Assigned before sending, so receivers that call getCurrentPlaylist
					        // get the new playlist.
					        currentPlaylist = playlist;
					        playlistLoaded_intent.putExtra(EXTRA_FILENAME, fileName);
					        sendBroadcast(playlistLoaded_intent);
                        }
                    } else {
                        // No, tell listeners that no playlist was loaded.
                        Intent playlistNotLoaded_intent = new Intent();
                        playlistNotLoaded_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, ERROR_LOADING, or FRESH if load
                        // returned null.
                        playlistNotLoaded_intent.putExtra(EXTRA_STATUS, this.status.name());
                        playlistNotLoaded_intent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(playlistNotLoaded_intent);
			        }
                }
            } else if (ACTION_EXPAND.equals(intentAction)) { // expand playlist and return expanded playlist
                setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = Audio160072_PlaylistManager.currentPlaylist;
				if (playlistToExpand != null) {
					String playlistId = playlistToExpand.getId();
					// A missing id extra leaves 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;

					boolean proceed = true;
					// Check pending cancel before heavy processing
					if (this.cancelled) {
						// Cancel immediately if playlist task was cancelled
						proceed = false;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					}

					if (proceed) {
						if (playlistToExpand != null) {
							Resources res = getResources();
							if (res != null) {
								// Stored in the field before building so a cancel on the main
								// thread can reach it mid-build. The cancel test below comes
								// before the result test, so a cancelled expander wins even when
								// build returned a playlist.
								this.expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
								if (this.expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									expandedPlaylist = this.expander.setSource(playlistToExpand.getSource())
											.setTitle(playlistToExpand.getTitle())
											.setDescription(playlistToExpand.getDescription())
											.setTrackType(playlistToExpand.getTrackType())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// There are several reasons that playlist is not available at this point…

					if (proceed && this.expander != null && this.expander.isCancelled()) {
						// Notify that user hit cancel while we were expanding the playlist
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Success!
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Notify that we expanded the playlist
							Intent expanded_intent = new Intent();
							expanded_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expanded_intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(expanded_intent);
						}
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// Save the expanded playlist without checking the cancel flag again.
							savePlaylist(expandedPlaylist, fileName);
						}
					} else if (proceed) {
						// Expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(intentAction)) { // save current playlist to file
                // savePlaylist sets SAVING again. A null currentPlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Get the filename from the intent
                String fileName = intent.getStringExtra(EXTRA_FILENAME);

				// Save current playlist without checking the cancel flag.
				savePlaylist(Audio160072_PlaylistManager.currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(intentAction)) {
				// Nothing to do here; cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here, before they are queued for onHandleIntent
        if (intent != null) {
            // This runs on the main thread while onHandleIntent may be busy, so the cancel is not
            // queued behind the work it should stop.
            if (ACTION_CANCEL.equals(intent.getAction())) {
		        // Set the flag so that the thread executing onHandleIntent checks this and quits
		        this.cancelled = true;
                if (this.playlistFile != null) {
                    this.playlistFile.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
		        // stopSelf leads to onDestroy, which marks the file and expander cancelled as
		        // well.
		        this.stopSelf();
            }
        }

		// The CANCEL intent is still passed to IntentService, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
