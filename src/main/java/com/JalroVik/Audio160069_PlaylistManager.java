/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast in CATEGORY_DEFAULT. onHandleIntent picks a path by
 * intent action: LOAD goes through loadPlaylist, SAVE through savePlaylist, and EXPAND rebuilds
 * the current playlist inline and may then save it. The loaded or expanded playlist lives in a
 * static field that later EXPAND and SAVE requests read, so a LOAD or setCurrentPlaylist must come
 * first. Every status change goes through setStatus, which updates a volatile field and commits
 * the status name to a private SharedPreferences file that the static readStatus helpers query. A
 * CANCEL intent is acted on in onStartCommand on the main thread, flagging running work so the
 * worker reports a cancelled status instead of a result.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio160069_PlaylistManager extends IntentService {

    // Actions associated with input Intents
    private static final String ACTION_LOAD =
            "com.JalroVik.Audio160069.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.JalroVik.Audio160069.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.JalroVik.Audio160069.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.JalroVik.Audio160069.PlaylistManager.action.CANCEL";

    // Actions associated with output Broadcasts
    private static final String ERROR =
            "com.JalroVik.Audio160069.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_LOADED =
            "com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED =
            "com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED =
            "com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED =
            "com.JalroVik.Audio160069.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Extra data types associated with action parameters or Broadcasts
    private static final String EXTRA_PLAYLIST_ID =
            "com.JalroVik.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * EXTRA_FILENAME is read by LOAD, EXPAND and SAVE and echoed back in loaded, not-loaded, saved
     * and error broadcasts.
     */
    private static final String EXTRA_FILENAME =
            "com.JalroVik.PlaylistManager.extra.FILENAME";
    /**
     * A long extra; zero or a negative value turns the freshness check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three keys carry resource ids of string arrays handed to the expander;
     * each id defaults to 0 when its extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.JalroVik.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.JalroVik.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Only acted on after an EXPAND succeeds; see saveAfterExpanding in onHandleIntent.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries a PlaylistStatus name in ERROR and PLAYLIST_NOT_LOADED broadcasts.
     */
    private static final String EXTRA_STATUS =
            "com.JalroVik.PlaylistManager.extra.STATUS";

    /**
     * Static, so it outlives each service instance within the process; replaced only by a
     * successful LOAD or EXPAND or by setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist; // Accessed from worker thread and outside thread
    /**
     * In-memory copy of the last status given to setStatus, starting at UNKNOWN for each new
     * instance; broadcasts read this field rather than the persisted value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Latest file task, replaced on every load and save; volatile because onStartCommand and
     * onDestroy run on the main thread and mark it cancelled while the worker may still use it.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Latest expander, created per EXPAND; volatile for the same cross-thread cancel as the file
     * task.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by onStartCommand on a CANCEL intent; the worker checks it after loading and before
     * and after expanding.
     */
    private volatile boolean cancelled;

    /**
     * The name given to super names the IntentService worker thread.
     */
    public Audio160069_PlaylistManager() {
        super("Audio160069_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // An ongoing save is left alone; pending or running file operations are cancelled otherwise.
        if (status != PlaylistStatus.SAVING) {
            if ((fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }

        // Unlike the file task, the expander is cancelled whatever the current status is.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a CANCEL takes effect while onHandleIntent is still busy on
        // the worker; queued behind that work it would only be seen after the current intent
        // finished.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // stopSelf shuts the service down and leads to onDestroy; the intent already running
            // on the worker still runs to its end and reports the cancelled status.
            stopSelf();
        }

        // The CANCEL intent is still handed to IntentService, which queues it like any other;
        // onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Lets callers outside the service supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Reads the playlist file and judges its freshness by the stored timestamp; returns the
     * playlist only when the status ends as FRESH, and null for STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String aFilename, long aMaxAgeMillis) {

        Playlist result = null;

        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The clock is read before the file is loaded, so time spent reading does not add
                // to the age.
                long currentTimeMillis = System.currentTimeMillis();
                fileStore.load(this, aFilename);
                // If the read reports a cancel or a failure without throwing, the status becomes
                // ERROR_LOADING and null is returned.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long ageMillis = currentTimeMillis - fileStore.timestamp;
                    // With the default limit of 86,400,000 ms, a file stamped 2 h ago has age
                    // 7,200,000 and is FRESH; one stamped 25 h ago (90,000,000) is STALE, and a
                    // timestamp later than now gives a negative age and is STALE as well.
                    if ((aMaxAgeMillis <= 0) ||
                            ((ageMillis >= 0) && (ageMillis <= aMaxAgeMillis))) {
                        result = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first for a missing file to be told apart as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * a static convenience method to access this IntentService component's
     * status while it is running
     *
     * @param aWrapper a ContextWrapper instance, not null
     */
    static PlaylistStatus readStatus(ContextWrapper aWrapper) {

        // Falls back to UNKNOWN when no status has yet been written to this preferences file.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences file name and the STATUS key must match those in setStatus, or readers
        // would never see the worker's status.
        SharedPreferences sPrefs =
            aWrapper.getSharedPreferences(
                "com.JalroVik.Audio160069.PlaylistManager", Context.MODE_PRIVATE);
        // setStatus stores aStatus.name(), which valueOf maps back to the same constant; the
        // default passed to getString is only used if the key vanishes between contains and
        // getString.
        if (sPrefs != null && (sPrefs.contains("STATUS"))) {
           result =
               PlaylistStatus.valueOf(
                   sPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Writes aPlaylist to aFilename and broadcasts PLAYLIST_SAVED on success; a null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING plus an ERROR broadcast
     * with the filename when it is not null.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {

        if (aPlaylist != null && aFilename != null && !"".equals(aFilename)) {
            // SAVING is set before writing so that onDestroy leaves this file task alone if the
            // service stops mid-save.
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistFile(aPlaylist);
            if (fileStore == null) return;
            try {
                fileStore.save(this, aFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent result = new Intent();
                result.setAction(PLAYLIST_SAVED);
                result.addCategory(Intent.CATEGORY_DEFAULT);
                result.putExtra(EXTRA_FILENAME, aFilename);
                sendBroadcast(result);
                // Returning here skips the error path below, which every other outcome falls
                // through to.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(aFilename, null);
    }

    /**
     * commit writes the change before returning, so readStatus called afterwards sees the new
     * value; the volatile field keeps the same value for this instance's own broadcasts.
     */
    private void setStatus(PlaylistStatus aStatus) {

        status = aStatus;
        SharedPreferences sPrefs =
            getSharedPreferences(
                "com.JalroVik.Audio160069.PlaylistManager", Context.MODE_PRIVATE);
        if (sPrefs != null) {
            SharedPreferences.Editor editor = sPrefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so each caller sets its error status before
     * calling this; the filename and playlist id extras are added only when not null.
     */
    private void broadcastError(String aFilename, String aPlaylistId) {

        Intent result = new Intent();
        result.setAction(ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name()); // If none, resulting status is PlaylistStatus.UNKNOWN
        if (aFilename != null) {
            result.putExtra(EXTRA_FILENAME, aFilename);
        }
        if (aPlaylistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        }
        sendBroadcast(result);
    }

    /**
     * These checks read the persisted status, so they work from any ContextWrapper without a
     * reference to the service; nothing clears the stored value when the service stops, so the
     * last one written is what they see.
     */
    static boolean isExpanding(ContextWrapper aWrapper) {

        return (readStatus(aWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * True during a LOAD before its outcome is written, or during an EXPAND.
     */
    static boolean isLoadingOrExpanding(ContextWrapper aWrapper) {

        PlaylistStatus status = readStatus(aWrapper);

        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True while a SAVE or an EXPAND is in progress, including a save that follows an expand.
     */
    static boolean isSavingOrExpanding(ContextWrapper aWrapper) {

        PlaylistStatus status = readStatus(aWrapper);

        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored and no status is written.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written first so isLoadingOrExpanding answers true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);

                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // The default is computed in int arithmetic, 1000*60*60*24 = 86,400,000, which
                // fits in an int before it widens to long.
                long maxAgeMillis =
                    intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24); // 24 hr
                // A null or empty filename skips loading and reports ERROR_LOADING; an empty name
                // is still echoed in the error broadcast, a null one is not.
                if (filename != null && !"".equals(filename)) {

                    Playlist result = loadPlaylist(filename, maxAgeMillis);
                    // Any of three cancel signals beats the load result: the service flag, the
                    // file task's own state, or an expander left cancelled by an earlier EXPAND on
                    // this instance.
                    if (!cancelled &&
                            ((fileStore == null) || !fileStore.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled())) {

                        if (result != null) {
                            if (result != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.setAction(PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the shared current playlist before
                                // the broadcast goes out, so receivers can fetch it with
                                // getCurrentPlaylist; the status stays FRESH.
                                currentPlaylist = result;
                                resultIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(resultIntent);
                            }
                        }
                        else {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(resultIntent);
                        }
                    }
                    else {
                        // CANCELLED_LOADING overwrites whatever status loadPlaylist set, even
                        // FRESH for a file read in full.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Without a current playlist this ends in ERROR_EXPANDING with neither filename
                // nor id in the broadcast.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    // The id is kept apart so error broadcasts can still name the playlist after
                    // the local variable is set to null.
                    String playlistId = playlist.getId();
                    // Each of the four ids defaults to 0 when its extra is missing and is passed
                    // as is to getStringArray.
                    final int fileResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typeResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false, so the
                    // boolean extra alone decides and savePlaylist then rejects the null name with
                    // ERROR_SAVING; an empty filename turns saving off.
                    boolean saveAfterExpanding =
                        !("".equals(filename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        playlist = null;
                    }
                    else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander starts from the current playlist's id and title and
                            // is stored in the field so a CANCEL from the main thread can reach
                            // it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            String[] fileUrls = resources.getStringArray(fileResId),
                                titles = resources.getStringArray(titleResId),
                                descriptions = resources.getStringArray(descriptionResId),
                                types = resources.getStringArray(typeResId);

                            // The builder copies description, artwork, creation time and existing
                            // tracks, then appends tracks built from the four arrays; the built
                            // playlist replaces the local variable.
                            playlist =
                                expander.
                                    setDescription(playlist.getDescription()).
                                        setArtwork(playlist.getImageUrl()).
                                        setCreated(playlist.getCreated()).
                                        withTracks(playlist.getTracks()).
                                        addTracks(fileUrls, titles, descriptions, types).
                                        build();
                        }
                        else {
                            // With playlist null, the checks below end in ERROR_EXPANDING unless a
                            // cancel is seen first.
                            playlist = null;
                        }
                    }

                    // A cancel that arrived before or during build takes precedence over a playlist
                    // that was built.
                    if (cancelled || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before
                            // PLAYLIST_EXPANDED is sent.
                            currentPlaylist = playlist;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(resultIntent);
                        }

                        // The save runs in this same worker call after PLAYLIST_EXPANDED, moving
                        // the status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is written even when savePlaylist will reject its input, so
                // isSavingOrExpanding is briefly true before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; with none, the outcome is ERROR_SAVING and
                // an ERROR broadcast.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand so it can terminate the service
            }
        }
    }

}
