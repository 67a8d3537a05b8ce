/*
 * Loads, expands and saves playlists as a background service, picking the work from the intent
 * action and announcing each outcome by broadcast. Each step stores its status in a field and in
 * private shared preferences, so other components can poll it with readStatus and the static busy
 * checks. A successful load or expansion replaces the static current playlist, which later expand
 * and save requests read, so they need a load or setCurrentPlaylist first. Cancel requests are
 * handled in onStartCommand, which sets a shared flag and cancels the live tasks; onHandleIntent
 * checks both after each long step.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio160068_PlaylistManager extends IntentService 
{
	/**
	 * Volatile because onStartCommand and onDestroy touch it on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistFile fileTask;		
	private volatile PlaylistExpander expandTask;
	/**
	 * Copied by name into the STATUS extra of error and not-loaded broadcasts, so it is always
	 * updated before those are sent.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Stays set once a cancel arrives, so every later load or expand in this instance reports a
	 * cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static and shared across instances; the playlist EXPAND extends and SAVE writes.
	 */
	private static Playlist currentPlaylist;
    
    public Audio160068_PlaylistManager() 
    {
        super("Audio160068_PlaylistManager");
        // In memory only; the preferences keep their previous value until updateStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }
    
	// a central in-memory location where the most recently loaded playlist is always updated
	static Playlist	 getCurrentPlaylist()	 	{			return currentPlaylist;	}	
	
    /**
     * Returns the playlist only when the file loaded and is young enough, otherwise null with
     * status saying why. Age is now minus the file timestamp: with a limit of 3600000, an age of
     * 4000000 gives STALE, as does any negative age; a limit of zero or less accepts any age.
     */
    private Playlist loadPlaylist(String pFilename, long pMaxAgeMillisecs)
    {
    	Playlist playlist = null;
    	fileTask = new PlaylistFile();
    	if (fileTask != null)
    	{
    		try
    		{
    			// Taken before loading, so the load's own duration does not count toward the age.
    			long now = System.currentTimeMillis();
    			fileTask.load(this, pFilename);
				// a cancelled load leaves the status untouched and a failed one records
				// ERROR_LOADING; both return no playlist
				if (!fileTask.isCancelled() && !fileTask.isFailed())
				{
					long ageDiff =	now  - fileTask.timestamp;
					if ((pMaxAgeMillisecs > 0)	&& ((ageDiff < 0) || (ageDiff > pMaxAgeMillisecs)))
					{
						updateStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = fileTask.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileTask.isFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
    		}
    		catch (FileNotFoundException e)
    		{
		    	// Must precede the IOException catch, since FileNotFoundException is its subclass.
		    	updateStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
		    	updateStatus(PlaylistStatus.ERROR_LOADING); 
    		}
    				
    	}
    	
    	return playlist;
    }

    // allows other objects to check the status of playlist manager's operation
    static PlaylistStatus readStatus(ContextWrapper cx)
    {
        // UNKNOWN is returned when the key is absent; a stored text that is not an enum name makes
        // valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Same preference file and key as updateStatus; changing either on one side alone makes
        // readers see UNKNOWN.
        SharedPreferences prefs = cx.getSharedPreferences("com.JalroVik.Audio160068.PlaylistManager", MODE_PRIVATE);
        if ( (prefs != null) && prefs.contains("STATUS"))
        {
            String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            if (! PlaylistStatus.UNKNOWN.name().equals(status))
                result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

	/**
	 * Installs a playlist for EXPAND or SAVE without reading a file.
	 */
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
    
    /**
     * Saves and broadcasts PLAYLIST_SAVED with the file name; a null playlist, a null or empty
     * name, or an IOException lead to ERROR_SAVING and an ERROR broadcast, which the return after
     * success skips.
     */
    private void savePlaylist(Playlist pPlaylist, String pFilename)
    {
    	if ( (pPlaylist != null)
    		&& (pFilename != null)
    		&& !("".equals(pFilename)) )
    	{
    		updateStatus(PlaylistStatus.SAVING);
        	// Now the save task, so a cancel request reaches it, while onDestroy spares it because
        	// status is SAVING.
        	fileTask = new PlaylistFile(pPlaylist);
        	if (fileTask == null)
        	{
        		return;
        	}
    		try
    		{
        		fileTask.save(this, pFilename);
        		updateStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.JalroVik.Audio160068.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", pFilename);
				sendBroadcast(intent);
    			
    			return;
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    	}
		
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(pFilename, null);
    }
    
    /**
     * commit writes synchronously, so the stored status is in place before any broadcast that
     * follows this call.
     */
    private void updateStatus(PlaylistStatus pStatus)
    {
    	status = pStatus;
    	
    	// persist the latest status so other components can read it through readStatus()
    	SharedPreferences prefs = getSharedPreferences("com.JalroVik.Audio160068.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null)
    	{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("STATUS", pStatus.name());
				ed.commit();
			}
    	}
    }
    
    /**
     * Optional extras are added only when non-null, so receivers learn whether the failure
     * concerned a file or a playlist id.
     */
    private void broadcastError(String pFilename, String pPlaylistId)
    {
		Intent intent = new Intent();
		intent.setAction("com.JalroVik.Audio160068.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
		if (pFilename != null)
		{
			intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", pFilename);		
		}
		if (pPlaylistId != null)
		{
			intent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);		
		}
		sendBroadcast(intent);
    }    
    
    // static utility functions for other components to check whether the playlist manager is busy
    static boolean isExpanding(android.content.ContextWrapper cx) 
    {	return ((readStatus(cx) == PlaylistStatus.EXPANDING)); 	}
    
    static boolean isLoadingOrExpanding(android.content.ContextWrapper cx) 
    {	
    	PlaylistStatus status = readStatus(cx); 
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); 
    }

    /**
     * True during a failing save as well, because SAVE sets SAVING before savePlaylist checks its
     * inputs.
     */
    static boolean isSavingOrExpanding(android.content.ContextWrapper cx) 
    {	
    	PlaylistStatus status = readStatus(cx); 
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); 
    }
    
    @Override 
    public void onCreate() 
    {
       super.onCreate();
    }

    
    /**
     * Work cut off here is reported by onHandleIntent as CANCELLED_LOADING or CANCELLED_EXPANDING
     * once it sees the cancelled task.
     */
    @Override 
    public void onDestroy() 
    {
    	// a running save is not abandoned
    	if ( (status != PlaylistStatus.SAVING) && (fileTask != null) && (fileTask.isRunning() || fileTask.isPending()) )
    	{ 	fileTask.state = TaskState.CANCELLED; 	}
    	
    	if ((expandTask != null) && (expandTask.isRunning() || expandTask.isPending()) )
    	{	expandTask.cancel();    	}
	
    	super.onDestroy();
    }    
        
    /**
     * Processes queued requests one by one on the worker thread; each branch first sets a busy
     * status, and an unmatched action does nothing.
     */
    @Override
	protected void onHandleIntent(Intent pIntent) 
	{
		if (pIntent != null)
		{
			final String action = pIntent.getAction();
			
			if ("com.JalroVik.Audio160068.PlaylistManager.action.LOAD".equals(action))
			{	
				updateStatus(PlaylistStatus.LOADING);
				String name = pIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
				// default maximum age is one day
				long timeInMilliSecs = pIntent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// Fails before any file task exists, so the ERROR broadcast's file name extra is
				// present only for an empty name.
				if ((name == null) || ("".equals(name)) )
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(name,null);
				}
				else
				{	
					Playlist tmpList = loadPlaylist(name, timeInMilliSecs);
					
					// a cancelled load must not replace the current playlist
					if ( cancelled ||
							((fileTask != null) && fileTask.isCancelled()) ||
							((expandTask != null) && expandTask.isCancelled()) )
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(name,null);
					}											
					else if (tmpList != null)
					{
						if (tmpList != null)
						{
							Intent intent = new Intent();
							intent.setAction("com.JalroVik.Audio160068.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);

							// Updated before broadcasting, so receivers reading getCurrentPlaylist
							// get the newly loaded list.
							currentPlaylist = tmpList;				
							
							intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", name);
							sendBroadcast(intent);
						}
					}			
					else
					{
						// The STATUS extra tells why: NOT_FOUND, STALE or ERROR_LOADING.
						Intent intent = new Intent();
						intent.setAction("com.JalroVik.Audio160068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);			
						intent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());	
						intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", name);	
						sendBroadcast(intent);
					}			
				}
			}
			else if ("com.JalroVik.Audio160068.PlaylistManager.action.EXPAND".equals(action))
			{
				// Ends null when expansion failed or was cancelled; otherwise it holds the
				// expanded copy.
				Playlist shadow = null;
				int fileResId, titleResId, descrResId, tracktypeResId;
				String name = "", playlistId = "";
				boolean saveExpanded = false;
				
				updateStatus(PlaylistStatus.EXPANDING);
				shadow = Audio160068_PlaylistManager.getCurrentPlaylist();
				if (shadow != null)
				{
					playlistId = shadow.getId();			
					fileResId = pIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID",0);
					titleResId = pIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID",0);
					descrResId = pIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					tracktypeResId = pIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					name = pIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
					// Only an empty name is excluded; a null name with the flag set reaches
					// savePlaylist, which reports ERROR_SAVING.
					saveExpanded = !("".equals(name)) && (pIntent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				
					// Early cancel: reported at once, and shadow is cleared so no expansion is
					// built.
					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,shadow.getId());
						shadow = null;						
					}
					else if (shadow != null)
					{
						Resources cxRes = getResources();
						if (cxRes != null)
						{
							// Built from the current playlist's id and title with its description,
							// creation time, tags and settings copied, then tracks from the four
							// resource arrays are added.
							expandTask = new PlaylistExpander(shadow.getId(), shadow.getTitle());
							if (expandTask != null)
							{
								String[] fileNames = cxRes.getStringArray(fileResId);
								String[] titles = cxRes.getStringArray(titleResId);
								String[] descrs = cxRes.getStringArray(descrResId);
								String[] tracktypes = cxRes.getStringArray(tracktypeResId);	
				
								shadow = expandTask
									.setDescription(shadow.getDescription())
									.setCreated(shadow.getCreated())
									.setTags(shadow.getTags())
									.withSettings(shadow.getSettings())
									.addTracks(fileNames, titles, descrs, tracktypes).build();
							}
							else
							{	
								shadow = null;
							}
						}
						else
						{
							shadow = null;
						}
					}
				
					// a cancelled expansion must not replace the current playlist
					if ( cancelled || ((expandTask != null) && (expandTask.isCancelled())) )
					{
						// Prevents a duplicate cancel broadcast when the early cancel branch
						// already sent one.
						if (status != PlaylistStatus.CANCELLED_EXPANDING)
						{
							updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null,playlistId);
						}
					}
					else if (shadow != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);
						
						if (shadow != null)
						{
							Intent intent = new Intent();
							intent.setAction("com.JalroVik.Audio160068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast so receivers see the expanded list.
							currentPlaylist = shadow;	
							
							intent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", shadow.getId());
							sendBroadcast(intent);
						}
						// Runs after the EXPANDED broadcast; the save's status then overwrites
						// EXPANDED.
						if (saveExpanded)
						{ savePlaylist(shadow, name); }
					}
					else
					{			
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}										
				}
				else 
				{
					// Without a current playlist there is nothing to extend; the error has no file
					// name or id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}				
			}
			else if ("com.JalroVik.Audio160068.PlaylistManager.action.SAVE".equals(action))
			{
				// Set before inputs are checked; a null current playlist or name ends as
				// ERROR_SAVING inside savePlaylist.
				updateStatus(PlaylistStatus.SAVING);
				String name = pIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");

				Playlist tmpPlaylist = Audio160068_PlaylistManager.getCurrentPlaylist();
				savePlaylist(tmpPlaylist, name);
			}
			else if ("com.JalroVik.Audio160068.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel is seen while a long request is
	 * still running. The superclass call still queues the cancel intent, which onHandleIntent
	 * ignores, and stopSelf leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent pI, int pFlags, int pStartId)
	{
		if (pI != null)
		{
			final String action = pI.getAction();

			// cancel the running tasks and stop the service
			if ("com.JalroVik.Audio160068.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (fileTask != null)
				{  fileTask.state = TaskState.CANCELLED; }
				if (expandTask != null)
				{  expandTask.cancel(); }
				stopSelf();
			}
		}
	    return super.onStartCommand(pI, pFlags, pStartId);
	}
}
