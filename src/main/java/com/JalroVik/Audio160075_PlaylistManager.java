/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND builds a new playlist from the current one plus four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus
 * through setStatus, which keeps it in a field and in shared preferences, so the static query
 * methods can read progress through any ContextWrapper. The loaded or expanded result is kept in a
 * static field that SAVE and later EXPAND requests read. Outcomes are announced by broadcast, and
 * a CANCEL request is acted on in onStartCommand before it is queued.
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

public class Audio160075_PlaylistManager extends IntentService {
	
	// Playlist (playlist)
	private static Playlist currentPlaylist;
	/**
	 * The PlaylistFile of the most recent load or save; a new one is made for each, and
	 * onStartCommand or onDestroy mark it CANCELLED while its task runs.
	 */
	private volatile PlaylistFile store;
	/**
	 * The builder of the most recent expansion; it stays set after the expansion ends, so a later
	 * LOAD also checks whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL request and never cleared, so every later LOAD or EXPAND handled by
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; broadcastError sends it as the reason, and onDestroy reads
	 * it to leave a running save alone. These fields are volatile because they are written on the
	 * worker thread and read from main-thread callbacks.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	/**
	 * Allocates a new instance of the {@code Audio160075_PlaylistManager} class.
	 */
	public Audio160075_PlaylistManager() {
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Audio160075_PlaylistManager");
	}
	
	//****************************************************************************************************************************
	// Playlist (playlist)
	//****************************************************************************************************************************	
	
	/**
	 * Loads the playlist
	 * @param filename The playlist filename
	 * @param maxAge The max age in milliseconds
	 * @return Returns a {@code Playlist} object on success; {@code null} otherwise
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		long age =0;
		Playlist playlist = null;
		// A new store per load, so a cancel from onStartCommand marks the store of the load
		// running now. The method returns a playlist only when the status ends as FRESH.
		this.store = new PlaylistFile();
		
		// Open & load the playlist from the file store
		if (this.store!=null) {
			try {
				// The time is taken before load, so the age is measured from the start of the load
				// rather than after the file has been read.
				long now = System.currentTimeMillis();
				this.store.load(this, filename);
				// On cancel no status is set here, so the caller sets CANCELLED_LOADING; a failure
				// without an exception sets ERROR_LOADING. Both return null.
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					// Calculate the age of the file in milliseconds
					age = now - this.store.timestamp;
					// A maxAge of zero or less turns the check off, and a timestamp in the future
					// (negative age) counts as stale. With the default 86400000, a file stamped
					// 90000000 ms ago gives age 90000000 > 86400000, so STALE and null; one
					// stamped 3600000 ms ago gives FRESH and a playlist.
					if (maxAge > 0 && (age < 0 || age > maxAge) ) {
						// Playlist is too old
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Playlist is fresh enough
						playlist = this.store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.store.isFailed() && !this.store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ex) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first for NOT_FOUND to be reported instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status that setStatus persisted under the same preferences name and key. A missing
	 * key gives UNKNOWN; stored text that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.JalroVik.Audio160075.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;		
	}
	
	/**
	 * The playlist is static, so every instance in the process shares it; LOAD and EXPAND replace
	 * it and SAVE reads it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}	
	/**
	 * Writes the playlist through a new PlaylistFile and broadcasts PLAYLIST_SAVED with the
	 * filename; a null playlist, a null or empty name, or an IOException from the write instead
	 * sets ERROR_SAVING and broadcasts ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist==null || filename==null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Status is SAVING while the write runs, which is what makes onDestroy skip cancelling
			// this store.
			setStatus(PlaylistStatus.SAVING);
			this.store = new PlaylistFile(playlist);
			if (this.store==null) return;
			try {
				this.store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
	      
				Intent intent = new Intent();
				intent.setAction("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			}
			catch (IOException ex) {
	    	ex.printStackTrace();
	    	setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	//****************************************************************************************************************************
	// PlaylistManager management
	//****************************************************************************************************************************
	
	/**
	 * Stores the given status in the shared preferences
	 * @param status The new {@code PlaylistStatus} value
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The preferences name and the "STATUS" key must match those read in getStoredStatus, or
		// the static queries will not see this status.
		SharedPreferences prefs = getSharedPreferences("com.JalroVik.Audio160075.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the stored status is current before the job goes
				// on and a reader polling right after sees it.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String GUID) {
		Intent intent = new Intent();
		intent.setAction("com.JalroVik.Audio160075.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reason comes from the status field, so each caller sets the failing status first;
		// filename and GUID are added only when not null.
		intent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
		if (GUID!=null) intent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", GUID);
		sendBroadcast(intent);
	}
	
	/**
	 * True only for a stored EXPANDING; every other status, including UNKNOWN when nothing is
	 * stored, gives false.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		boolean isExpanding = false;
		PlaylistStatus status = getStoredStatus(ctx);
    switch (status) {
      case UNKNOWN:
      case FRESH:
      case STALE:
      case NOT_FOUND:
      case CANCELLED_LOADING:
      case CANCELLED_EXPANDING:
      case LOADING:
      case SAVING:
      case ERROR_LOADING:
      case ERROR_SAVING:
      case ERROR_EXPANDING:
        break;
      case EXPANDING:
      	isExpanding = true;
        break;
      case EXPANDED:
      case SAVED:
      	break;
    }    
		return isExpanding;
	}	
	
	/**
	 * True for a stored LOADING or EXPANDING and false for every other status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStoredStatus(ctx);
    switch (status) {
      case UNKNOWN:
      case FRESH:
      case STALE:
      case NOT_FOUND:
      case CANCELLED_LOADING:
      case CANCELLED_EXPANDING:
      case SAVING:
      case ERROR_LOADING:
      case ERROR_SAVING:
      case ERROR_EXPANDING:
      case EXPANDED:
      case SAVED:
        break;
      case LOADING:
      case EXPANDING:
      	isLoadingOrExpanding = true;
        break;
    }    
		return isLoadingOrExpanding;
	}	

	/**
	 * True for a stored SAVING or EXPANDING and false for every other status.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = getStoredStatus(ctx);
    switch (status) {
      case UNKNOWN:
      case FRESH:
      case STALE:
      case NOT_FOUND:
      case CANCELLED_LOADING:
      case CANCELLED_EXPANDING:
      case LOADING:
      case ERROR_LOADING:
      case ERROR_EXPANDING:
      case EXPANDED:
      case SAVED:
        break;
      case EXPANDING:
      case SAVING:
      	isSavingOrExpanding = true;
        break;
    }    
		return isSavingOrExpanding;
	}
		
	//****************************************************************************************************************************
	// Lifecycle management methods
	//****************************************************************************************************************************	
	
  @Override
  public void onCreate() {
  	 super.onCreate();
  }

  /**
	 * Cancels the running load and expansion tasks of this {@code PlaylistManager}.
	 * A running save is left to finish.
	 */
	@Override
	public void onDestroy() {
    // A pending or running load is cancelled by marking its store, unless the status is SAVING, so
    // a save in progress can finish; a pending or running expansion is cancelled in any case.
    if (this.status != PlaylistStatus.SAVING && this.store!=null && (this.store.isPending() || this.store.isRunning())) this.store.state = TaskState.CANCELLED;
    if (this.expander!=null && (this.expander.isPending() || this.expander.isRunning())) this.expander.cancel();
    super.onDestroy();
	}
	    
  @Override
  protected void onHandleIntent(Intent intent) {

  	if (intent == null) return;
  	
  	Resources rsrcs;
  	String action;
  	String filename;
  	int filesResId, titlesResId, descriptionsResId, trackTypesResId; 
    String playlistId = null;
    long maxAgeMillis;
    boolean saveAfterExpanding = false;
    Playlist playlist = null;
    Playlist source;
  	
		action = intent.getAction();

		// LOAD sets LOADING first, so the static queries report it while the file is read.
		if ("com.JalroVik.Audio160075.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
  		// The default maximum age is 86400000 ms, which is 24 hours.
  		maxAgeMillis = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    	// A missing or empty filename skips loading; the ERROR broadcast then has no filename
    	// extra when the name is null.
    	if (filename==null || "".equals(filename)) {
      	setStatus(PlaylistStatus.ERROR_LOADING);
    		broadcastError(filename, null);
    	}
  		else {
  			playlist = loadPlaylist(filename, maxAgeMillis);
  	  	// Cancellation wins over any result: the service flag, the store or an earlier expander
  	  	// being cancelled all give CANCELLED_LOADING, even when loadPlaylist returned a playlist.
  	  	if (this.cancelled || (this.store!=null && this.store.isCancelled()) || (this.expander!=null && this.expander.isCancelled())) {
  	    	setStatus(PlaylistStatus.CANCELLED_LOADING);
      		broadcastError(filename, null);
  	  	}
  	  	else if (playlist != null) {
  	  		if (playlist != null) {
          	Intent brIntent = new Intent();
          	brIntent.setAction("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_LOADED");
          	brIntent.addCategory(Intent.CATEGORY_DEFAULT);
          	// The static playlist is set before the broadcast, so a receiver calling
          	// getCurrentPlaylist gets the new one; the status stays FRESH as loadPlaylist set it.
          	currentPlaylist = playlist;
          	brIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
          	sendBroadcast(brIntent);
          }
  	  	}
  	  	else {
  	  		Intent brIntent = new Intent();
        	brIntent.setAction("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      		brIntent.addCategory(Intent.CATEGORY_DEFAULT);
      		// The STATUS extra tells receivers why nothing was loaded: STALE, NOT_FOUND or
      		// ERROR_LOADING.
      		brIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", this.status.name());
      		brIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
        	sendBroadcast(brIntent);
  	  	}
  		}
		}
  	else if ("com.JalroVik.Audio160075.PlaylistManager.action.EXPAND".equals(action)) {
  		// EXPAND sets EXPANDING before any check, so a query sees it even when the job fails at
  		// once.
  		setStatus(PlaylistStatus.EXPANDING);
  		// The expansion starts from the playlist last loaded or expanded; without one it ends as
  		// ERROR_EXPANDING.
  		source = currentPlaylist;
  		if (source != null) {
  			playlistId = source.getId(); 
  			// Each resource id is 0 when its extra is absent.
  			filesResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
  			titlesResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
  			descriptionsResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
  			trackTypesResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
  			filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
  			// A null filename passes this test, so savePlaylist runs after the expansion broadcast
  			// and reports ERROR_SAVING.
  			saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 
  			
    		// A CANCEL that arrived earlier stops the job before any resources are read.
    		if (this.cancelled) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, source.getId());
    		}
    		else if (source != null) {
    			rsrcs = getResources();
	      	if (rsrcs != null) {
	      		// The builder keeps the source id and title, and is held in the field so
	      		// onStartCommand and onDestroy can cancel it.
	      		this.expander = new PlaylistExpander(source.getId(), source.getTitle());
	      		if (this.expander!=null) {
		      		String[] files = rsrcs.getStringArray(filesResId);
		      		String[] titles = rsrcs.getStringArray(titlesResId);
		      		String[] descriptions = rsrcs.getStringArray(descriptionsResId);
		      		String[] trackTypes = rsrcs.getStringArray(trackTypesResId);
		      		// The source's description, author, created and modified values are copied,
		      		// the four arrays go to addTracks, and build returns the new playlist.
		      		playlist = this.expander.setDescription(source.getDescription()).setAuthor(source.getAuthor()).setCreated(source.getCreated()).withModified(source.getModified())
		      								.addTracks(files, titles, descriptions, trackTypes).build();
	      		}
	      	}
    		}
      	// Checked again after the build, since a cancel can come from the main thread while it
      	// runs.
      	if (this.cancelled || (this.expander!=null && this.expander.isCancelled())) {
      		// When the early branch already set CANCELLED_EXPANDING, this skips a second ERROR
      		// broadcast.
      		if (status != PlaylistStatus.CANCELLED_EXPANDING) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	      		broadcastError(null, playlistId);
      		}
      	}
      	else if (playlist != null){
          setStatus(PlaylistStatus.EXPANDED);
          if (playlist != null) {
            Intent brIntent = new Intent();
            brIntent.setAction("com.JalroVik.Audio160075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            brIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced before the broadcast, so receivers and a following
            // SAVE use the expanded one.
            currentPlaylist = playlist;
            brIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(brIntent);
          }
	      // Saving runs after the PLAYLIST_EXPANDED broadcast, so the status moves from EXPANDED
	      // to SAVING and then to SAVED or ERROR_SAVING.
	      if (saveAfterExpanding) savePlaylist(playlist, filename);
      	}
      	else {
    			// Reached when nothing was built and nothing was cancelled, for example when
    			// getResources returned null.
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
      		broadcastError(null, playlistId);
      	}
    	}
    	else {
      	// With no current playlist, playlistId is still null, so the ERROR broadcast carries no
      	// id.
      	setStatus(PlaylistStatus.ERROR_EXPANDING);
    		broadcastError(null, playlistId); 
    	}
  	}
  	else if ("com.JalroVik.Audio160075.PlaylistManager.action.SAVE".equals(action)) {
  		// SAVE writes whichever static playlist is current; with none, savePlaylist reports
  		// ERROR_SAVING.
  		setStatus(PlaylistStatus.SAVING);    		
  		filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
  		savePlaylist(currentPlaylist, filename);
  	}
  	else if ("com.JalroVik.Audio160075.PlaylistManager.action.CANCEL".equals(action)) {
  		// Cancelling is handled in onStartCommand
  	}
  }
  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent works through the queue on
		// the worker, so a CANCEL takes effect during a running job instead of waiting behind it.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.JalroVik.Audio160075.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.store!=null) this.store.state = TaskState.CANCELLED;
				if (this.expander!=null) this.expander.cancel();
				// super.onStartCommand below still queues this intent, and onHandleIntent does
				// nothing for CANCEL.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
  
}
