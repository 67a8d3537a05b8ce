/*
 * Serves LOAD, EXPAND and SAVE intents one after another on an IntentService worker thread and
 * announces each outcome with a broadcast. A load reads a PlaylistFile, checks its age and stores
 * the result as the static current playlist. An expand rebuilds that playlist with
 * PlaylistExpander from four string-array resources, optionally saving afterwards, and a save
 * writes the current playlist to a file. Progress is kept as a PlaylistStatus in a field and in
 * private shared preferences for the static query helpers, while CANCEL is acted on in
 * onStartCommand through volatile fields.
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

public class Audio160052_PlaylistManager extends IntentService {

    /**
     * Lives beyond any one service instance; a successful load or expansion replaces it, and
     * expansion and save both start from it.
     */
    private static Playlist                     currentPlaylist;
    /**
     * Only onStartCommand sets it, on the main thread; volatile makes the change visible to the
     * worker thread.
     */
    private volatile boolean                    cancelled;
    /**
     * Latest PlaylistFile used for a load or save, reachable from onStartCommand and onDestroy for
     * cancelling.
     */
    private volatile PlaylistFile               playlistFile;
    /**
     * Expander of the latest EXPAND request; the main thread may cancel it while the worker is
     * building.
     */
    private volatile PlaylistExpander           expander;
    /**
     * Last status set; broadcasts read it, so it must be updated before they are sent.
     */
    private volatile PlaylistStatus             status      = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    public Audio160052_PlaylistManager() {
        // The given name becomes the name of IntentService's worker thread.
        super("Audio160052_PlaylistManager");
    }

    /**
     * Produces a playlist only for a file that loaded without failure or cancellation and passes
     * the age test; otherwise it returns null and leaves the reason in status. Example: max_age
     * 3600000 and a timestamp 7200000 ms old give STALE; the same file with max_age 0 is accepted.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist                                result      = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Captured before loading, so the load's own duration does not count toward the
                // age.
                long                now         = System.currentTimeMillis();

                playlistFile.load(Audio160052_PlaylistManager.this, filename);
                // On cancellation without failure, status stays LOADING and the caller detects the
                // cancel through playlistFile.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long            age         = now - playlistFile.timestamp;

                    if (max_age > 0 && (age < 0 || age > max_age))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        result = playlistFile.getPlaylist(Audio160052_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e) {
                // This catch comes before the IOException one, so a missing file maps to
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }
    /**
     * Returns the status persisted by setStatus, or UNKNOWN if the preferences have no STATUS
     * entry yet.
     */
    static PlaylistStatus loadStatus(ContextWrapper ctxw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctxw.getSharedPreferences("com.JalroVik.Audio160052.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return result;
    }
    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

    /**
     * Needs a playlist and a non-empty filename; success returns right after the PLAYLIST_SAVED
     * broadcast, so the ERROR_SAVING tail runs only for bad arguments or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(Audio160052_PlaylistManager.this, filename);
                // The status is persisted before the broadcast goes out, so receivers see SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    /**
     * Writes the field and then the persisted copy; commit() finishes the write before returning,
     * so loadStatus reads the new value at once.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences sp = getSharedPreferences("com.JalroVik.Audio160052.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }
    /**
     * Its STATUS extra comes from the status field, so the failing status must be set before
     * calling. The optional filename and id show which request failed.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
        if (playlist_id != null)
            intent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        sendBroadcast(intent);
    }
    /**
     * Based on the persisted status rather than the field, so they can be called without a service
     * instance; they report only the last recorded step.
     */
    static boolean isExpanding(ContextWrapper ctxw) {return loadStatus(ctxw) == PlaylistStatus.EXPANDING;}
    static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = loadStatus(ctxw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = loadStatus(ctxw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {super.onCreate();}

    @Override
    public void onDestroy() {
        // While saving, the file is not marked cancelled, so a stop does not interrupt the write;
        // any other pending or running file task is.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        // An expander that has not finished is cancelled even when a save is under way.
        if (expander != null && !expander.isFinished())
            expander.cancel();
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action =       intent.getAction();
            // LOAD rejects a null or empty FILENAME; the age limit defaults to 86400000 ms and is
            // switched off by 0 or a negative value.
            if ("com.JalroVik.Audio160052.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String                      filename    = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                long                        max_age     = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                                              86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist                remote      = loadPlaylist(filename, max_age);

                    // A cancel overrides any loaded result; an expander cancelled during an
                    // earlier EXPAND on this instance also counts.
                    if (cancelled ||
                        playlistFile != null && playlistFile.isCancelled() ||
                        expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (remote != null) {
                        if (remote != null) {
                            Intent intnt = new Intent();
                            intnt.setAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intnt.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so that receivers calling
                            // getCurrentPlaylist see the loaded playlist.
                            setCurrentPlaylist(remote);
                            intnt.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intnt);
                        }
                    }
                    else {
                        // Also reached when the file loaded but was stale, so receivers must read
                        // the STATUS extra to know why.
                        Intent intnt = new Intent();
                        intnt.setAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intnt.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                        intnt.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                        intnt.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intnt);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.JalroVik.Audio160052.PlaylistManager.action.EXPAND".equals(action)) {
                // Without a current playlist, nothing is expanded and the error broadcast carries
                // no ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist                    playlist;
                String                      playlist_id;
                playlist                                = Audio160052_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // Kept apart from playlist so error reports can still name the playlist after
                    // the local variable is replaced or nulled.
                    playlist_id                     = playlist.getId();
                    // Four string-array resource ids for files, titles, descriptions and track
                    // types, each 0 when absent, handed to addTracks in that order.
                    final int               files_rid       = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int               titles_rid      = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int               descr_rid       = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int               blocks_rid      = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String            filename        = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // A null FILENAME passes the empty-string test; if a save is requested,
                    // savePlaylist then fails with ERROR_SAVING.
                    final boolean           save_after      = !"".equals(filename) &&
                                                              intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL seen before expansion ends the request here, before Resources are
                    // touched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist    = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources                   resources   = getResources();

                        if (resources != null) {
                            // Assigned to the field before the build, so onStartCommand can cancel
                            // it mid-build.
                            expander                                    = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                String[]                files       = resources.getStringArray(files_rid);
                                String[]                titles      = resources.getStringArray(titles_rid);
                                String[]                descr       = resources.getStringArray(descr_rid);
                                String[]                blocks      = resources.getStringArray(blocks_rid);

                                // Carries the current playlist's id (as path), owner, tracks and
                                // album into the builder, adds tracks from the four arrays, and
                                // replaces the local playlist with the build result.
                                playlist                                    = expander.setPath(playlist.getId())
                                                                                      .setOwner(playlist.getOwner())
                                                                                      .withTracks(playlist.getTracks())
                                                                                      .setAlbum(playlist.getAlbum())
                                                                                      .addTracks(files, titles, descr, blocks)
                                                                                      .build();
                            }
                            else
                                playlist                                    = null;
                        }
                        else
                            playlist                                    = null;
                    }

                    // Checked before the result, so a cancel during the build is reported as
                    // CANCELLED_EXPANDING even if a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (playlist != null) {
                        // Set before the optional save, which then moves the status to SAVING and
                        // then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intnt = new Intent();
                            intnt.setAction("com.JalroVik.Audio160052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intnt.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced only after a successful build, so failed or cancelled
                            // expansions keep the previous current playlist.
                            setCurrentPlaylist(playlist);
                            intnt.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intnt);
                        }

                        // Runs on the worker after the EXPANDED broadcast, so the save's broadcast
                        // follows it.
                        if (save_after) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Covers missing Resources, a missing expander and a null build result.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.JalroVik.Audio160052.PlaylistManager.action.SAVE".equals(action)) {
                // Set before the arguments are checked; savePlaylist overwrites it with
                // ERROR_SAVING if they are rejected.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio160052_PlaylistManager.getCurrentPlaylist(),
                             intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.JalroVik.Audio160052.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Acts on the main thread as the intent arrives, so an EXPAND or LOAD already running on
        // the worker sees the flags. The CANCEL intent still goes to super and is later ignored by
        // onHandleIntent.
        if (intent != null && "com.JalroVik.Audio160052.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Stopping the service leads to onDestroy, which applies the same cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
