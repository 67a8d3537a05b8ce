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
 * Run playlist load, expand and save operations on a background worker
 * thread (IntentService running asynchronously).
 * @module  Audio160074
 */
public class Audio160074_PlaylistManager extends IntentService {
    /**
     * Status indicator.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Cancellation flag.
     */
    private volatile boolean cancelled;
    /**
     * Playlist file reader-writer.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Playlist expander.
     */
    private volatile PlaylistExpander expander;
    /**
     * Current global playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Constructor.
     */
    public Audio160074_PlaylistManager() {
        // This name labels the IntentService worker thread that runs every queued LOAD, EXPAND and
        // SAVE intent one at a time.
        super("Audio160074_PlaylistManager");
    }

    /**
     * Get status.
     * @param context <code>ContextWrapper</code>.
     * @return Status.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Status is kept in private shared preferences under "STATUS", so static callers can read
        // it without a service instance, and it outlasts the service.
        SharedPreferences preferences = context.getSharedPreferences("com.JalroVik.Audio160074.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                // Only enum name() values are written here, so renaming a PlaylistStatus constant
                // makes valueOf throw on a previously stored value.
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Check if playlist is being created.
     * @param context <code>ContextWrapper</code>.
     * @return True, if playlist is being created.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if playlist is being created or loaded.
     * @param context <code>ContextWrapper</code>.
     * @return True, if playlist is being created or loaded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if playlist is being saved or created.
     * @param context <code>ContextWrapper</code>.
     * @return True, if playlist is being saved or created.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Get currently loaded, expanded, or newly created playlist.
     * @return Current global playlist.
     */
    static Playlist getCurrentPlaylist() {
        // This static field is shared by all instances. LOAD and EXPAND replace it on success, and
        // EXPAND and SAVE read it.
        return currentPlaylist;
    }

    /**
     * Set currently loaded, expanded, or newly created playlist.
     * @param playlist Current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save global playlist to file.
     * @param playlist The global or active playlist object.
     * @param fileName The playlist file name to save to.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, writes nothing and reports ERROR_SAVING.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else {
            // SAVING is set before playlistFile is replaced, so onDestroy leaves a running save
            // alone.
            updateStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    // SAVED and the PLAYLIST_SAVED broadcast follow only if save returns without
                    // an IOException.
                    playlistFile.save(this, fileName);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent intentBroadcastSaved = new Intent();
                    intentBroadcastSaved.setAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentBroadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentBroadcastSaved.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intentBroadcastSaved);
                }
                catch (IOException ioErr) {
                    ioErr.printStackTrace();
                    // The status is updated before broadcastError because broadcastError copies
                    // the status field into its STATUS extra.
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Load playlist file.
     * @param fileName The playlist file name to load.
     * @param maxAge Maximum number of milliseconds since playlist file
     * last modification time before it is to be considered stale.
     * @return The loaded playlist, or null if failed to load or stale.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before loading. Example: with maxAge 86400000 (one day) and a
                // timestamp 90000000 ms before now, age exceeds maxAge and the file is STALE. A
                // timestamp after now gives a negative age, which also counts as stale. A maxAge
                // of zero or less turns the check off.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // On cancel the status stays LOADING, on failure it becomes ERROR_LOADING, and null
                // is returned.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // Loading cancelled or failed.
                    if (playlistFile.isFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    long age = now - playlistFile.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Playlist file too old, load not done.
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Playlist file must be fresh enough, load OK.
                        playlist = playlistFile.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException errIO) {
                // This catch must stay ahead of the IOException catch because
                // FileNotFoundException is a subclass of IOException.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException errIO) {
                errIO.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Update status and store it in the shared preferences.
     * @param newStatus The new status.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set first, so a following broadcastError reports this status. commit()
        // writes synchronously, so getStatus sees the new value once this returns.
        status = newStatus;
        // Save status value to a private share.
        SharedPreferences preferences = getSharedPreferences("com.JalroVik.Audio160074.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Notify that playlist has an error of some sort.
     * @param playlistFileName Playlist file name (optional).
     * @param playlistId Playlist ID (optional).
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling here, so the extra holds the reason for the error.
        errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) {
            errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", playlistFileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Try to cancel unfinished operations.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            // Save operations are not cancelled.
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                // A load is cancelled only through its state field. A save (status SAVING) is
                // allowed to finish.
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                // Only an expander that is still pending or running is cancelled.
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // CANCEL is handled here on the main thread because onHandleIntent runs queued intents
            // one by one, and a cancel placed in the queue would arrive only after the current
            // work ends.
            if ("com.JalroVik.Audio160074.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // Every intent, including CANCEL, is still passed on and queued. onHandleIntent ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent.
        if (workIntent != null) {
            String action = workIntent.getAction();
            if ("com.JalroVik.Audio160074.PlaylistManager.action.LOAD".equals(action)) {
                // Load an existing playlist file from storage.
                updateStatus(PlaylistStatus.LOADING);
                String playlistFileName = workIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                // Default maximum age is one day.
                long maxAge = workIntent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty file name reports ERROR_LOADING without touching storage.
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                }
                else {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAge);
                    // A cancel that arrived during the load wins over any loaded result.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentBroadcastLoaded = new Intent();
                            intentBroadcastLoaded.setAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The global playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the loaded one.
                            currentPlaylist = playlist;
                            intentBroadcastLoaded.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", playlistFileName);
                            sendBroadcast(intentBroadcastLoaded);
                        }
                    }
                    else {
                        Intent intentBroadcastNotLoaded = new Intent();
                        intentBroadcastNotLoaded.setAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentBroadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra holds whatever loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        intentBroadcastNotLoaded.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                        intentBroadcastNotLoaded.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", playlistFileName);
                        sendBroadcast(intentBroadcastNotLoaded);
                    }
                }
            }
            else if ("com.JalroVik.Audio160074.PlaylistManager.action.EXPAND".equals(action)) {
                // Load composition data and expand a new playlist.
                updateStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on the playlist already set. Its id, title, description, dates and
                // settings carry over into the expanded playlist.
                Playlist rawPlaylist = currentPlaylist;
                if (rawPlaylist != null) {
                    // The raw id is kept so error broadcasts can name the playlist even when
                    // expansion yields nothing.
                    String playlistId = rawPlaylist.getId();
                    // All four array resource ids must be supplied. The default 0 is not a valid
                    // resource id, and getStringArray throws for it.
                    int filesResId = workIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = workIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = workIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = workIntent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFileName = workIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // Saving after expansion is requested with the SAVE_AFTER_EXPANDING extra and
                    // is skipped for an empty file name.
                    boolean saveAfterExpanding = !"".equals(playlistFileName) ? workIntent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                    Playlist playlist = null;
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.getId());
                        return;
                    }
                    else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(rawPlaylist.getDescription())
                                    .setCreated(rawPlaylist.getCreated())
                                    .withModified(rawPlaylist.getModified())
                                    .withSettings(rawPlaylist.getSettings())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // A cancelled expander takes precedence over any partial result.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // EXPANDED is recorded and broadcast before the optional save, whose
                        // SAVING/SAVED status then overwrites it.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intentBroadcastExpanded = new Intent();
                            intentBroadcastExpanded.setAction("com.JalroVik.Audio160074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The global playlist is replaced before the broadcast, so receivers
                            // and the save that follows use the expanded playlist.
                            currentPlaylist = playlist;
                            intentBroadcastExpanded.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcastExpanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand, and the error carries
                    // neither a file name nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.JalroVik.Audio160074.PlaylistManager.action.SAVE".equals(action)) {
                // Save global playlist to file.
                updateStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING itself and checks the current playlist and the file
                // name for null.
                savePlaylist(currentPlaylist, workIntent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.JalroVik.Audio160074.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here. It is handled on onStartCommand().
            }
        }
    }
}
