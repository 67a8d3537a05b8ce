/*
 * Runs playlist load, expand and save jobs as an IntentService. Each LOAD, EXPAND or SAVE intent
 * is handled in turn on the worker thread, which reads a PlaylistFile or builds through a
 * PlaylistExpander, keeps the result in the static currentPlaylist, and reports the outcome by
 * broadcast. Every status change goes through setStatus, which keeps it in the status field and in
 * a private SharedPreferences entry that the static helpers read from any ContextWrapper. CANCEL
 * is caught in onStartCommand: it sets a volatile flag and cancels the active store or expander,
 * and the worker checks these after each step. EXPAND works on the playlist left by an earlier
 * LOAD or setCurrentPlaylist, and can chain into a save.
 */
package com.JalroVik;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio160057_PlaylistManager extends IntentService {

    /**
     * Last status set by setStatus on this instance; volatile because onDestroy and broadcastError
     * read it while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * PlaylistFile of the current load or save job; replaced on each loadPlaylist and savePlaylist
     * call, and cancelled from onStartCommand or onDestroy on the main thread.
     */
    private volatile PlaylistFile store;
    /**
     * Expander of the latest EXPAND job; it stays set after that job ends, so later LOAD handling
     * also checks whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true, by a CANCEL intent, so LOAD and EXPAND jobs this instance handles
     * afterwards report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Shared across instances and with other code through the static getter and setter; set by a
     * successful load or expansion and read as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audio160057_PlaylistManager() {
        super("Audio160057_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when setStatus has never written a value; otherwise it returns the last
     * persisted value, even after the service has stopped. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.JalroVik.Audio160057.PlaylistManager", 0);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio160057_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is cancelled only when no save is in progress, so a save
        // begun by savePlaylist is not marked cancelled here when the service is torn down.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time; each branch first sets a
        // working status so the static helpers see the job as active, then ends with a final
        // status and a broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.JalroVik.Audio160057.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                // maxAge defaults to 86400000 ms when the extra is absent; 0 or less turns off the
                // staleness check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename ends the job before any PlaylistFile is made; when
                // it is null the error broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation overrides both the returned playlist and the status
                    // loadPlaylist set; the expander test can see one left by an earlier EXPAND on
                    // this instance.
                    if ((cancelled) || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so
                            // receivers calling getCurrentPlaylist get the loaded one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        broadcast.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }

            } else if ("com.JalroVik.Audio160057.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist;

                if (currentPlaylist != null) {

                    // The id is captured before expansion so error broadcasts name the playlist
                    // being expanded, even though success replaces currentPlaylist.
                    String id = currentPlaylist.getId();

                    // Each array resource id defaults to 0 when its extra is missing; all four
                    // arrays are read below and passed together to addTracks.
                    int filesId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // Filename.  It can be null or empty
                    String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // save is false for an empty filename or an unset flag, but a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !("".equals(filename)) &&
                            intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Trace for a CANCEL that came first: expander is nulled so the isCancelled
                    // check below is skipped, playlist is null and cancelled is true so the error
                    // branch is skipped, leaving this single CANCELLED_EXPANDING broadcast.
                    if (cancelled) {
                        playlist = null;
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] types = resources.getStringArray(trackTypesId);

                                // Copies description, author, artwork and creation value from the
                                // current playlist, adds the tracks from the four arrays and
                                // builds the new playlist; a CANCEL meanwhile calls
                                // expander.cancel, so the expander's state is checked before the
                                // result is used.
                                playlist = expander.setDescription(currentPlaylist.getDescription()).setAuthor(currentPlaylist
                                        .getAuthor()).setArtwork(currentPlaylist.getImageUrl()).setCreated(currentPlaylist.getCreated())
                                        .addTracks(files, titles, descriptions, types).build();
                            } else playlist = null;
                        } else playlist = null;
                    } else playlist = null;

                    // Check whether the expansion was cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before receivers are
                            // told its id.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving follows the EXPANDED broadcast on the same thread, so status
                        // moves on to SAVING and then SAVED or ERROR_SAVING, each outcome with its
                        // own broadcast.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        // An error occurred expanding the playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }

                } else {
                    // Reached when no playlist has been loaded or set; the error carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.JalroVik.Audio160057.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whichever playlist is shared at this moment; savePlaylist reports an
                // error when there is none.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.JalroVik.Audio160057.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so CANCEL takes effect while a job is
        // still running on the worker instead of waiting its turn; the intent is still handed to
        // super.onStartCommand afterwards.
        if (intent != null && "com.JalroVik.Audio160057.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the stored playlist only when the load neither failed nor was cancelled and the data
     * is fresh; otherwise it returns null, with failure, staleness or a missing file recorded in
     * status and cancellation left for the caller to detect.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        long dt;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // The clock is read before the load, so a slow load does not make the data look
                // older.
                long time = System.currentTimeMillis();

                store.load(this, filename);

                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed: no playlist is returned
                    if (store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: time 1000000 and timestamp 900000 give dt 100000, fresh under the
                    // default maxAge but STALE with maxAge 50000; a timestamp later than time
                    // gives a negative dt, which also counts as STALE.
                    dt = time - store.timestamp;
                    if (maxAge > 0 && (dt < 0 || dt > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the given playlist to the specified file.
     *
     * @param playlist the playlist to save
     * @param filename the file to write to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once; the error broadcast omits
        // FILENAME when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // With status already SAVING when store is replaced, onDestroy leaves this save alone,
            // though a CANCEL still marks it cancelled.
            store = new PlaylistFile(playlist);
            if (store == null) return;
            try {
                // SAVED and its broadcast follow only when save returns without an IOException.
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field first, then persists the name with commit, which writes synchronously on
     * the calling thread so the static helpers see it on return; mode 0 is MODE_PRIVATE.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.JalroVik.Audio160057.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so every caller sets the error status first; filename and playlistId
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.JalroVik.Audio160057.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcast.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcast.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * Answers from the persisted status, as do the two helpers below, so any component with a
     * context can ask without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * An EXPAND that saves afterwards passes through both of these states in turn.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
}
