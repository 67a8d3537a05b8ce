package com.JalroVik;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, saves and expands the current playlist of this process and records
 * its status in SharedPreferences, so that other components can query it while the work is
 * still in progress.
 *
 * Results are reported with broadcasts (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED,
 * PLAYLIST_SAVED and ERROR). A CANCEL action stops loading or expansion in progress.
 *
 * @see com.JalroVik.Playlist
 * @see PlaylistStatus
 */
public class Audio160064_PlaylistManager extends IntentService {

    /**
     * The currently-loaded playlist, shared by all instances in this process.
     */
    private static Playlist currentPlaylist;

    /**
     * The volatile PlaylistFile handling saving and loading of the Playlist to/ from the device.  It is 'volatile' to force synchronization because it is a private
     * instance existing in a single Process, but may be used by other Threads.
     */
    private volatile PlaylistFile fileStore;
    /**
     * The volatile PlaylistExpander handling expansion of the Playlist.  It is 'volatile' to force synchronization because it is a private
     * instance existing in a single Process, but may be used by other Threads.
     */
    private volatile PlaylistExpander expander;
    /**
     * This field must be volatile because the CANCEL operation runs in a separate Thread from that
     * created by IntentService for processing the other Actions.
     */
    private volatile boolean cancelled;
    /**
     * The current status of the Service; it is also stored in the SharedPreferences by
     * updateStatus(). It is 'volatile' because it may be used by other Threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an IntentService with the given name.
     */
    public Audio160064_PlaylistManager() {
        // The name only labels the worker thread that IntentService creates. Each intent is
        // handled there, one at a time and in arrival order.
        super("Audio160064_PlaylistManager");
    }

    /**
     * Returns the static playlist, which outlives this service instance. It is null until a LOAD
     * or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static  Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param maxAgeMillis Maximum age of the stored playlist; 0 or less accepts any age.
     * @return The newly-loaded playlist, or null if none could be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        fileStore = new PlaylistFile();

        if (fileStore != null) {

            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                long nowMillis = System.currentTimeMillis();

                fileStore.load(this, filename);

                // A cancelled load leaves the status unchanged, so it is LOADING when called from
                // onHandleIntent, and a failed one sets ERROR_LOADING. The caller decides what to
                // report.
                if (!fileStore.isCancelled()  &&  !fileStore.isFailed()) {

                    long ageMillis = nowMillis - fileStore.timestamp;

                    // A maxAgeMillis of 0 or less skips this check. A timestamp in the future
                    // gives a negative age and counts as stale. With the default of 86400000 ms
                    // (24 h), a file saved 25 h ago has an age of 90000000, which is over the
                    // limit, so the status becomes STALE and null is returned.
                    if (maxAgeMillis > 0   &&   (ageMillis < 0   ||   ageMillis > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = fileStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND, apart from other read errors. This
                // catch must stay before the IOException catch, because FileNotFoundException is
                // its subclass.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * @param contextWrapper Usually an Activity or Service.
     * @return The status stored in the SharedPreferences, or UNKNOWN if none is stored.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The status lives in a preferences file named for this class, so it is kept apart from
        // the other manager's status. The key "STATUS" must match updateStatus.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.JalroVik.Audio160064.PlaylistManager", MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains("STATUS")) {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf needs an exact constant name, as written by updateStatus. Any other stored
            // string throws IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * @see #updateStatus(PlaylistStatus)
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty file name is rejected before any file is touched, and
        // is reported as ERROR_SAVING with an ERROR broadcast.
        if (playlist == null  ||  filename == null  ||  "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        else {
            updateStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistFile(playlist);

            if (fileStore == null) {
                return;
            }
            else {
                try {
                    fileStore.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that calls
                    // getStoredStatus sees the final status.
                    updateStatus(PlaylistStatus.SAVED);

                    Intent statusIntent = new Intent();
                    statusIntent.setAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    statusIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(statusIntent);

                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Reached only when save throws IOException, because a successful save returns above.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of the Service both locally (for use immediately) and in the SharedPreferences under the key "STATUS" (for Activities to query when bound to the Service).
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError reads it. Callers must call updateStatus
        // before broadcastError so the ERROR broadcast carries the new status.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.JalroVik.Audio160064.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() writes synchronously on this worker thread, so the status is stored
                // before any broadcast that follows.
                editor.commit();
            }
        }
    }



    /**
     * Sends an ERROR broadcast containing the current status and, if given, the file name and
     * the playlist id involved.
     */
    private void broadcastError(String filename, String id) {
        Intent mySticky = new Intent();
        mySticky.setAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.ERROR");
        mySticky.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status field, so the broadcast reflects the last updateStatus call.
        mySticky.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            mySticky.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
        }

        if (id != null) {
            mySticky.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        sendBroadcast(mySticky);
    }

    /**
     * These helpers read the stored status, not the field, so other components can use them
     * without an instance of this service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING   ||   status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING   ||   status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish, so destruction does not interrupt a file write.
        // Loading and expansion are cancelled.
        if (status != PlaylistStatus.SAVING  &&  fileStore != null  &&  (fileStore.isPending()   ||   fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }

        if (expander != null  &&  (expander.isPending()   ||   expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.JalroVik.Audio160064.PlaylistManager.action.LOAD".equals(action)) {

                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");

                // The default maximum age is 86400000 ms, which is 24 hours.
                long ageMillis = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null  ||  "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // Cancellation is checked after this call returns, because CANCEL arrives on
                    // the main thread while loadPlaylist runs here.
                    Playlist newPlaylist = loadPlaylist(filename, ageMillis);

                    // Report a cancellation if the service or one of its tasks was cancelled.
                    if (cancelled   ||
                            (fileStore != null  &&  fileStore.isCancelled())   ||
                            (expander != null  &&  expander.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (newPlaylist != null) {
                        // If loaded is OK, then save playlist to static (unusual in Service that can be destroyed) and broadcast Playlist.
                        if (newPlaylist != null) {
                            Intent statusIntent = new Intent();
                            statusIntent.setAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before sending, so receivers that call
                            // getCurrentPlaylist see the new one.
                            setCurrentPlaylist(newPlaylist);
                            statusIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(statusIntent);
                        }
                    }
                    else {
                        // Broadcast PLAYLIST_NOT_LOADED with the current status if no Playlist was loaded.
                        Intent statusIntent = new Intent();
                        statusIntent.setAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        statusIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                        statusIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(statusIntent);
                    }
                }
            }
            else if ("com.JalroVik.Audio160064.PlaylistManager.action.EXPAND".equals(action)) {

                updateStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the static playlist, so a LOAD must already have succeeded
                // in this process.
                Playlist newPlaylist = currentPlaylist;

                if (newPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {

                    // The id is kept so error broadcasts can name the playlist even after
                    // newPlaylist is set to null.
                    String originalPlaylistId = newPlaylist.getId();

                    // A missing id defaults to 0, which is never a valid resource id.
                    // getStringArray then throws Resources.NotFoundException, so callers must
                    // supply all four ids.
                    int filesArrayResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsArrayResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayResId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, since "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)   &&
                            intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL received before this point skips expansion entirely.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, newPlaylist.getId());
                        newPlaylist = null;
                        return;
                    }
                    else if (newPlaylist == null  ||  getResources() == null) {
                        newPlaylist = null;
                    }
                    else {
                        expander = new PlaylistExpander(newPlaylist.getId(), newPlaylist.getTitle());
                        if (expander == null) {
                            newPlaylist = null;
                        }
                        else {
                            String[] newPath = getResources().getStringArray(filesArrayResId);
                            String[] newTitles = getResources().getStringArray(titlesArrayResId);
                            String[] newDescriptions = getResources().getStringArray(descsArrayResId);
                            String[] newTrackTypes = getResources().getStringArray(trackTypesArrayResId);

                            newPlaylist = expander.setDescription(newPlaylist.getDescription()).
                                    withTracks(newPlaylist.getTracks()).
                                    withSettings(newPlaylist.getSettings()).
                                    withSettings(newPlaylist.getSettings()).
                                    addTracks(newPath, newTitles, newDescriptions, newTrackTypes).
                                    build();
                        }
                    }

                    // Checked again after build, because CANCEL may arrive from the main thread
                    // while the expander runs.
                    if (expander!= null  &&  expander.isCancelled()) {
                        newPlaylist = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else if (newPlaylist == null) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent statusIntent = new Intent();
                            statusIntent.setAction("com.JalroVik.Audio160064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, the static playlist is replaced before the broadcast
                            // is sent.
                            setCurrentPlaylist(newPlaylist);
                            statusIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(statusIntent);
                        }
                    }

                    // Save only after a successful expansion.
                    if (newPlaylist != null   &&   status == PlaylistStatus.EXPANDED) {
                        // Save the expanded playlist if the caller asked for it.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            }
            else if ("com.JalroVik.Audio160064.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves the static playlist. If none is loaded, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.JalroVik.Audio160064.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is handled in onStartCommand().
            }
        }
    }

    /**
     * The CANCEL action is intercepted here so that it takes effect at once, instead of being
     * queued by IntentService behind the work it should cancel.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs on the main thread, before super queues the intent. The queued CANCEL later
        // reaches onHandleIntent and does nothing there.
        if (intent != null  &&  "com.JalroVik.Audio160064.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // Once set, the flag stays true for this instance, so LOAD or EXPAND intents still
            // queued behind the current work report a cancellation.
            cancelled = true;

            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Requests a stop. onDestroy then cancels any pending or running load or expansion.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
