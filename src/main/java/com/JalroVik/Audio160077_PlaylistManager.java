/*
 * Loads, expands and saves one playlist on the IntentService worker thread, choosing the work from
 * the intent's LOAD, EXPAND or SAVE action. Load and expand store their result in a static
 * playlist, which expand and save then read, so a playlist must be loaded or set before either can
 * do anything. Each step writes a PlaylistStatus to SharedPreferences so other components can poll
 * it through the static helpers, and each outcome is announced by a broadcast. CANCEL is caught in
 * onStartCommand on the main thread, where it raises a flag and cancels the file or expander task
 * that the worker thread is using.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio160077_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast
     * report this field, so it must be updated before either is sent. Volatile because onDestroy
     * reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the file task of the current load or save so that a cancel or onDestroy on the main
     * thread can mark it cancelled.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent; a load checks it after the file is read, and an expand checks
     * it before building.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives a single service instance; LOAD and EXPAND replace it,
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;  // The current playlist, shared statically

    static Playlist getCurrentPlaylist() {
        return Audio160077_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without being cancelled or failing and its age
     * is within the limit; otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long fileMaxAgeMS) {
        Playlist p = null;
        this.playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before loading, so the age is measured from the start of the load rather
                // than its end.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // If the file failed without being cancelled, the status becomes ERROR_LOADING,
                // and that is what the NOT_LOADED broadcast reports.
                if (playlistFile.isCancelled()) return null;
                if (playlistFile.isFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return null; }
                // For example, with a limit of 86400000 ms and a file stamped two days earlier,
                // age is 172800000 and the playlist is STALE. A stamp in the future gives a
                // negative age, which is also treated as stale, and a limit of zero or less skips
                // the check.
                long age = now - playlistFile.timestamp;
                if (fileMaxAgeMS > 0 && (age < 0 || age > fileMaxAgeMS)) {
                    // Playlist is too old
                    setStatus(PlaylistStatus.STALE);
                }
                else {  // Playlist is fresh
                    // Only the fresh branch builds a playlist, so a stale file still returns null.
                    p = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e){
                // Playlist not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Reached for I/O errors other than a missing file, which the earlier catch takes.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    public Audio160077_PlaylistManager() {
        super("Audio160077_PlaylistManager");
    }

    /**
     * Reads the status that setStatus committed, giving UNKNOWN when nothing has been stored yet.
     * A stored string that is not an enum name would make valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.JalroVik.Audio160077.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio160077_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name; otherwise the status becomes
     * ERROR_SAVING and an error broadcast is sent, with the file name extra left out when it is
     * null.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistFile(p);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent saved = new Intent();
                    saved.setAction("com.JalroVik.Audio160077.PlaylistManager" + ".broadcast." + "PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    // Extra keys use the "com.JalroVik.PlaylistManager" prefix while action names
                    // use the Audio160077 prefix, so receivers must match each separately.
                    saved.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "FILENAME", filename);
                    sendBroadcast(saved);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {  // Bad playlist, or bad filename, or both
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, so a readStatus from another component sees the new value as
     * soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.JalroVik.Audio160077.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the field, so callers set the failure status first, as every
     * caller here does.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent error = new Intent();
        error.setAction("com.JalroVik.Audio160077.PlaylistManager" + ".broadcast." + "ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "STATUS", status.name());
        if (filename != null) error.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "FILENAME", filename);
        if (playlistID != null) error.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "PLAYLIST_ID", playlistID);
        sendBroadcast(error);
    }

    // Static helpers for outside callers to check the stored status of this service
    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Also true while expanding with no save requested.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            //---Execution diverges hereafter, depending on the action that has been asked to perform---
            String action = intent.getAction();
            // The status is written before the file name is checked, so pollers see LOADING even
            // for a request that will fail at once.
            if ("com.JalroVik.Audio160077.PlaylistManager.action.LOAD".equals(action)) {
                // Load the playlist from file
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                // The default limit is 86400000 ms, that is 24 hours.
                long maxFileAgeMS = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxFileAgeMS);
                    // If cancellation was requested meanwhile, report the loading as cancelled
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (p != null) {  // Status: Fresh
                            //Broadcast that the playlist is loaded
                            if (p != null) {  // This if() should be irrelevant, but better safe than sorry
                                Intent loaded = new Intent();
                                loaded.setAction("com.JalroVik.Audio160077.PlaylistManager" + ".broadcast." + "PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so receivers calling
                                // getCurrentPlaylist get the new playlist.
                                Audio160077_PlaylistManager.currentPlaylist = p;
                                loaded.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "FILENAME", filename);
                                sendBroadcast(loaded);
                            }
                        } else {  // Any other record status (not found, stale or error)
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.JalroVik.Audio160077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries NOT_FOUND, STALE or ERROR_LOADING, including when the file
                            // failed.
                            notLoaded.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                            notLoaded.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoaded);
                        }
                    }
                }
                else {  // Bad filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.JalroVik.Audio160077.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand the current playlist with the given resource arrays
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever playlist was last loaded or set; a null one ends in
                // ERROR_EXPANDING with no playlist ID extra.
                Playlist p = Audio160077_PlaylistManager.currentPlaylist;
                String playlistID = null;
                if (p != null) {
                    Playlist expandedPlaylist = null;
                    playlistID = p.getId();
                    // Get resource IDs for files, titles, descriptions and track types
                    int filesID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    int trackTitlesID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesID = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, so with the flag set savePlaylist is
                    // still called and then fails with ERROR_SAVING.
                    boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // No expander is created on this path, and expandedPlaylist stays null, so
                        // the later checks send no second broadcast.
                        broadcastError(null, p.getId());
                    }
                    else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(p.getId(), p.getTitle());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesID);
                                String[] trackTitles = res.getStringArray(trackTitlesID);
                                String[] descriptions = res.getStringArray(descriptionsID);
                                String[] trackTypes = res.getStringArray(trackTypesID);
                                // The expander is seeded with the current tracks, genre,
                                // description and language, then the four arrays are appended,
                                // giving a new playlist with the same ID and title.
                                expandedPlaylist = playlistExpander.withTracks(p.getTracks()).withGenre(p.getGenre()).setDescription(p.getDescription()).withLanguage(p.getLanguage())
                                        .addTracks(files, trackTitles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result so that a cancel arriving during the build is
                    // reported even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Prior cancellation requested
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {  // This if() should be irrelevant, but better safe than sorry
                            Intent expanded = new Intent();
                            expanded.setAction("com.JalroVik.Audio160077.PlaylistManager" + ".broadcast." + "PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers see the expanded
                            // playlist.
                            Audio160077_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expanded.putExtra("com.JalroVik.PlaylistManager" + ".extra." + "PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expanded);
                        }
                        // Runs after the EXPANDED broadcast, so the status then moves on to SAVING
                        // and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
                    }
                    else if (!cancelled) {  // expandedPlaylist == null
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {  // p == null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }
            else if ("com.JalroVik.Audio160077.PlaylistManager.action.SAVE".equals(action)) {
                // Save the current playlist to the given file
                setStatus(PlaylistStatus.SAVING);
                Playlist p = Audio160077_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                savePlaylist(p, filename);
            }
            else if ("com.JalroVik.Audio160077.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread before the intent is queued, so a cancel can
            // reach a job the worker thread is still running.
            if ("com.JalroVik.Audio160077.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                //Catch the cancel action directly from onStartCommand
                this.cancelled = true;
                if (playlistFile != null) this.playlistFile.state = TaskState.CANCELLED;
                if (playlistExpander != null) this.playlistExpander.cancel();
                // Stopping the service leads to onDestroy, which cancels any task that is still
                // pending or running.
                stopSelf();
            }
        }
        // The super call still queues the intent, including CANCEL, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
