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
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread, while
 * CANCEL is acted on in onStartCommand. Progress is published as a PlaylistStatus in shared
 * preferences and as broadcasts, so callers never need a reference to the running instance.
 */
public class Audio160056_PlaylistManager extends IntentService 
{
	/**
	 * Currently loaded playlist.
	 */
	private static Playlist currentPlaylist;	
	/**
	 * Local storage for the playlist being worked on. 
	 */
	private volatile PlaylistFile playlistStore;
	/**
	 * Checked before and after lengthy operations to see if cancel has been requested. 
	 */
	private volatile boolean cancelRequested;
	/**
	 * Local storage for the loader-expander being worked on.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * The status. Its changes are mirrored in shared preferences, 
	 * where {@link #readStatus(ContextWrapper)} reads it. 
	 * A starting value needs to be set so possible readers will see a valid value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	/**
	 * Default constructor. Calls the super with a meaningful textual identifier.
	 */
	public Audio160056_PlaylistManager()
	{
		// The name passed to the super constructor names the worker thread.
		super("Audio160056_PlaylistManager");
	}

	/**
	 * A safe method to access the current playlist from another component.
	 */
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}	
	
	/**
	 * Loads playlist data from a playlist file, and returns a playlist instance. 
	 * If maxAgeMillis is positive, the file's age is checked against it: a file that is too old, 
	 * or has an invalid age, sets the status to {@link PlaylistStatus#STALE}. 
	 * A negative or 0 value means the age is not checked, no matter what the actual age is. 
	 * <p>
	 * When no error is detected, the status will be set to {@link PlaylistStatus#FRESH} 
	 * for usage from another component. <br>
	 * A missing file sets the status to {@link PlaylistStatus#NOT_FOUND}, 
	 * any other I/O error to {@link PlaylistStatus#ERROR_LOADING}.
	 * </p>
	 * @param filename the name of the file to load. 
	 * @param maxAgeMillis the maximum allowed age, or a non-positive value to disable the age check.
	 * @return a valid playlist instance or null for any error
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist newPlaylist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) 
		{
			try 
			{
				// The time is read before loading, so time spent reading the file does not count
				// toward its age.
				long nowMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				/*
				 * Check the two indicators of cancellation.
				 */
				if (playlistStore.isCancelled() || playlistStore.isFailed())
				{
					if (!playlistStore.isCancelled())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} 
				else
				{
					// Example: with the default limit of 86400000 ms (24 hours), a timestamp
					// 90000000 ms before nowMillis is over the limit and gives STALE. A timestamp
					// later than nowMillis gives a negative age, also STALE.
					long age = nowMillis - playlistStore.timestamp;
					/*
					 * If an age should be enforced, and the age value is somehow bad. 
					 * Or the value is valid but greater than the specified limit. 
					 * These are all considered bad. 
					 */
					if ((maxAgeMillis > 0)
						&&
						((age < 0) || (age > maxAgeMillis))
						)
					{ 
						setStatus(PlaylistStatus.STALE); // the data is too old... can't use it
					}
					else 
					{
						/*
						 * Derive the playlist data. 
						 */
						newPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH); 
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// After a cancel this returns null without touching the status, so it stays as
		// the caller set it (LOADING). A failure without a cancel sets ERROR_LOADING.
		return newPlaylist;		
	}
	
	/**
	 * Read the playlist loader status from a context (will use its shared preferences).
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) 
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		// The preference file name and the "STATUS" key must match those written in setStatus.
		SharedPreferences sp = context.getSharedPreferences("com.JalroVik.Audio160056.PlaylistManager", Context.MODE_PRIVATE);
		if ((sp != null) && (sp.contains("STATUS")))
		{
			// A stored string that names no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			value = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}
	
	/**
	 * Use this method to set the current playlist from other components.
	 * See also: {@link #onHandleIntent(Intent)}.
	 */
	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;
	}	
	
	/**
	 * Saves a playlist to a file having the given filename.
	 * When no error is detected, the status will be set to {@link PlaylistStatus#SAVED}. 
	 * A missing playlist or file name, or a failed save, set the status to 
	 * {@link PlaylistStatus#ERROR_SAVING} and broadcast the error by calling {@link #broadcastError(String, String)}.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) 
	{
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			// SAVING is set before the store is replaced, so onDestroy, which skips cancelling
			// while SAVING, leaves this write alone.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore == null) 
			{
				return;
			}
			try 
			{
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
	    		savedIntent.setAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		savedIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
	    		sendBroadcast(savedIntent);
	    		// Returning here keeps a successful save from falling through to the error report
	    		// below.
	    		return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty name, or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Set the playlist loader status (internal variable and in shared preferences for other components). 
	 * The preferences are updated with a synchronous commit.
	 */
	private void setStatus(PlaylistStatus value) 
	{
		// The field is read by onDestroy and broadcastError. The preference copy is what
		// readStatus sees from other components.
		status = value;
		SharedPreferences sp = getSharedPreferences("com.JalroVik.Audio160056.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) 
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("STATUS", value.name());
				// commit() writes synchronously, so the new status is stored before any broadcast
				// that follows is sent, and a receiver calling readStatus sees it.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error carrying the current status and, if given, the file name and playlist ID.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent errorIntent = new Intent();
    	errorIntent.setAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus before calling here.
		errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null)
		{
			errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(final ContextWrapper context) 
	{
		// These checks go through shared preferences, so they work from any component without
		// access to the running service.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) 
	{
      	final PlaylistStatus currentStatus = readStatus(context);
      	return ((currentStatus == PlaylistStatus.LOADING) || 
      			(currentStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) 
	{
      	final PlaylistStatus currentStatus = readStatus(context);
      	return ((currentStatus == PlaylistStatus.SAVING) || 
      			(currentStatus == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		/*
		 * A save in progress is never cancelled here.
		 */
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && 
			(playlistStore.isPending() || playlistStore.isRunning()))
		{
			// The LOAD branch tests the store for cancellation after load returns and then drops
			// any result.
			playlistStore.state = TaskState.CANCELLED;  
		}		
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if ("com.JalroVik.Audio160056.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filespec = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				/*
				 * For the age check, the default value set here will be used if the extra's key could not be matched.
				 */
				final long maxAgeMillis = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// The MAX_AGE default of 86400000 ms is 24 hours, and a caller passing 0 or a
				// negative value turns the age check off. A null or empty FILENAME skips loading
				// and reports ERROR_LOADING.
				if (filespec != null && !"".equals(filespec))
				{
					final Playlist newPlaylist = loadPlaylist(filespec, maxAgeMillis);
	
					// Cancellation wins over a loaded result: even a non-null playlist is dropped,
					// and currentPlaylist is left as it was.
					boolean wasCancelled = cancelRequested || 
					   ((playlistStore != null) && playlistStore.isCancelled()) || 
				       ((expander != null) && expander.isCancelled());
					if (wasCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filespec, null);
					}
					else if (newPlaylist == null)
					{
						// The STATUS extra carries what loadPlaylist set (STALE, NOT_FOUND or
						// ERROR_LOADING).
						Intent notLoadedIntent = new Intent();
			    		notLoadedIntent.setAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			    		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    		notLoadedIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
			    		notLoadedIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filespec);
			    		sendBroadcast(notLoadedIntent);
					}
					else 
					{
						if (newPlaylist != null) 
						{
							Intent loadedIntent = new Intent();
				    		loadedIntent.setAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_LOADED");
				    		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// currentPlaylist is replaced before the broadcast, so a receiver
				    		// calling getCurrentPlaylist gets the new playlist. The status at this
				    		// point is FRESH.
				    		Audio160056_PlaylistManager.currentPlaylist = newPlaylist;
				    		loadedIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filespec);
				    		sendBroadcast(loadedIntent);
						}
					}
				}
				else 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filespec, null);
				}
			} 
			else if ("com.JalroVik.Audio160056.PlaylistManager.action.EXPAND".equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever currentPlaylist holds, so a LOAD or setCurrentPlaylist
				// must come first. Without one the result is ERROR_EXPANDING with no ID.
				Playlist working = Audio160056_PlaylistManager.currentPlaylist;
				if (working != null)
				{
					Playlist expanded = null;
						
					// Read now so that error broadcasts name the playlist that was being expanded.
					final String playlistID = working.getId(); 
					// A missing resource-ID extra leaves 0, and getStringArray throws
					// Resources.NotFoundException for an ID with no resource.
					final int filesResourceID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResourceID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResourceID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filespec = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
					// A missing FILENAME still passes this test. savePlaylist then rejects the
					// null name with ERROR_SAVING.
					final boolean afterSave = (!"".equals(filespec) && 
											   intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					boolean wasCancelled = cancelRequested;
					if (wasCancelled) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, working.getId());
					}
					else if (working != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(working.getId(), working.getTitle());
							if (expander != null)
							{
								final String[] filenames = res.getStringArray(filesResourceID);
								final String[] trackTitles = res.getStringArray(titlesResourceID);
								final String[] trackDescriptions = res.getStringArray(descriptionsResourceID); 
								final String[] trackTypes = res.getStringArray(typesResourceID);
								/*
								 * Expand the basic playlist into a full playlist, using some additional information. 
								 */
								expanded = expander.
										setDescription(working.getDescription()).
										setAuthor(working.getAuthor()).
										setCreated(working.getCreated()). 
										setArtwork(working.getImageUrl()).
										addTracks(filenames, trackTitles, trackDescriptions, trackTypes).
										build();
							}
						}
					}
		
					// A cancel arriving while the expander builds discards the expanded result.
					final boolean alreadyReported = wasCancelled;
					wasCancelled = (expander != null && expander.isCancelled());
					if (alreadyReported)
					{ /* The cancel was reported above */ }
					else if (wasCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) 
						{
							Intent expandedIntent = new Intent();
				    		expandedIntent.setAction("com.JalroVik.Audio160056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Replaced before the broadcast, as after a load.
				    		Audio160056_PlaylistManager.currentPlaylist = expanded;
				    		expandedIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
				    		sendBroadcast(expandedIntent);
						}
						if (afterSave) 
						{
							// Runs after the EXPANDED broadcast, so listeners hear EXPANDED before
							// SAVED or the save error.
							savePlaylist(expanded, filespec);
						}
					}
					else 
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.JalroVik.Audio160056.PlaylistManager.action.SAVE".equals(action)) 
			{
				// savePlaylist reports ERROR_SAVING, with the file name, when no playlist is
				// current.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audio160056_PlaylistManager.currentPlaylist, 
							intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.JalroVik.Audio160056.PlaylistManager.action.CANCEL".equals(action)) 
			{
				/* Handled in onStartCommand() */
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null) 
		{
			// This runs on the main thread while onHandleIntent may still be busy with an earlier
			// intent, so a cancel takes effect now instead of waiting in the queue.
			String action = intent.getAction();
			if ("com.JalroVik.Audio160056.PlaylistManager.action.CANCEL".equals(action)) 
			{
				cancelRequested = true;
				if (playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) 
				{
					expander.cancel();
				}
				stopSelf(); 
			}
		}
		// The super call still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId); 
	}
	
}
