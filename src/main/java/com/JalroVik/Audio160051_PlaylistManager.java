/*
 * Handles playlist requests on an IntentService worker thread, one at a time, choosing LOAD,
 * EXPAND or SAVE by the intent action and reporting each result by broadcast. LOAD reads a file
 * through PlaylistFile and, if it is not too old, makes it the static current playlist. EXPAND
 * passes that current playlist and four string-array resources through PlaylistExpander and
 * replaces it with the built result. SAVE writes the current playlist to a named file. Each step
 * records a PlaylistStatus in a field and in private shared preferences, and a CANCEL intent is
 * handled on the main thread in onStartCommand by setting flags that the worker checks.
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

public class Audio160051_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it, EXPAND and SAVE
     * read it, and other classes reach it through the package-private accessors.
     */
    private static Playlist                     currentPlaylist;
    /**
     * Set by a CANCEL intent in onStartCommand and read by the worker after loading and before
     * expanding; it is volatile because those run on different threads.
     */
    private volatile boolean                    cancelled;
    /**
     * PlaylistFile of the latest load or save, kept so that onStartCommand and onDestroy can mark
     * it cancelled from the main thread.
     */
    private volatile PlaylistFile               playlistFile;
    /**
     * Expander of the latest EXPAND request, kept for the same cross-thread cancellation; LOAD
     * also consults it when deciding whether it was cancelled.
     */
    private volatile PlaylistExpander           expander;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it, so callers must set the status before broadcasting.
     */
    private volatile PlaylistStatus             status      = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    public Audio160051_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio160051_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file loads and is young enough, otherwise null with the
     * reason left in status. Example: with max_age 86400000 and a file timestamp 90000000 ms
     * before now, age exceeds max_age, so status becomes STALE and null is returned. A max_age of
     * 0 or less skips the age test, and a timestamp later than now (negative age) counts as stale
     * when a limit is set.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist                                result      = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so time spent loading is not added to the
                // age.
                long                now         = System.currentTimeMillis();

                playlistFile.load(Audio160051_PlaylistManager.this, filename);
                // A load that is cancelled but not failed sets no status here and leaves LOADING;
                // onHandleIntent then sees playlistFile.isCancelled() and reports
                // CANCELLED_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long            age         = now - playlistFile.timestamp;

                    if (max_age > 0 && (age < 0 || age > max_age))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        result = playlistFile.getPlaylist(Audio160051_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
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
     * Reads the status that setStatus persisted in the same preferences file, or UNKNOWN if none
     * was ever written. Callers without the service instance can use it, including after the
     * service has stopped.
     */
    static PlaylistStatus loadStatus(ContextWrapper ctxw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctxw.getSharedPreferences("com.JalroVik.Audio160051.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return result;
    }
    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

    /**
     * Saves only with a non-null playlist and a non-empty filename; on success it sets SAVED,
     * broadcasts PLAYLIST_SAVED with the filename and returns early. Bad arguments or an
     * IOException fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(Audio160051_PlaylistManager.this, filename);
                // SAVED is recorded before the broadcast, so receivers that call
                // isSavingOrExpanding already see the save as finished.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Persists the constant's name under STATUS; commit() writes before returning, so a loadStatus
     * call made right after sees the new value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences sp = getSharedPreferences("com.JalroVik.Audio160051.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }
    /**
     * Sends ERROR with the current status name as the reason, so each caller sets the failing
     * status first. The filename and playlist id are added only when non-null, which lets a
     * receiver tell load, save and expand failures apart.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.Audio160051.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
        if (playlist_id != null)
            intent.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        sendBroadcast(intent);
    }
    /**
     * These helpers read the persisted status, not the field, so any ContextWrapper of the app can
     * query them; they reflect only the last step recorded.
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
        // A save in progress is left untouched, so stopping the service does not mark the file
        // being written as cancelled; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && !expander.isFinished())
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action =       intent.getAction();
            // LOAD needs a non-empty FILENAME extra; MAX_AGE_MILLISECS defaults to 86400000 ms,
            // one day.
            if ("com.JalroVik.Audio160051.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String                      filename    = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                long                        max_age     = intent.getLongExtra("com.JalroVik.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                                              86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist                remote  = loadPlaylist(filename, max_age);

                    // Any cancel signal overrides a successful read: the CANCEL flag, a load
                    // marked cancelled, or a cancelled expander left from an earlier EXPAND on
                    // this instance.
                    if (cancelled ||
                        playlistFile != null && playlistFile.isCancelled() ||
                        expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (remote != null) {
                        if (remote != null) {
                            Intent intnt = new Intent();
                            intnt.setAction("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intnt.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist get the new one.
                            setCurrentPlaylist(remote);
                            intnt.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intnt);
                        }
                    }
                    else {
                        Intent intnt = new Intent();
                        intnt.setAction("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intnt.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                        intnt.putExtra("com.JalroVik.PlaylistManager.extra.STATUS", status.name());
                        intnt.putExtra("com.JalroVik.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intnt);
                    }
                }
                else {
                    // A null or empty filename fails at once, without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.JalroVik.Audio160051.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the current playlist, so an earlier LOAD or EXPAND must have set
                // it; with none, it ends in ERROR_EXPANDING with no ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist                    playlist;
                String                      playlist_id;
                playlist                                = Audio160051_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    playlist_id                     = playlist.getId();
                    // Ids of four string-array resources (file names, titles, descriptions, track
                    // types) that are passed to addTracks in that order; each is 0 when its extra
                    // is missing.
                    final int               files_rid       = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int               titles_rid      = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int               descr_rid       = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int               blocks_rid      = intent.getIntExtra("com.JalroVik.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String            filename        = intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME yields null, for which the empty-string test still
                    // passes; savePlaylist then rejects the null name with ERROR_SAVING.
                    final boolean           save_after      = !"".equals(filename) &&
                                                              intent.getBooleanExtra("com.JalroVik.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist    = null;
                    }
                    else if (playlist != null) {
                        Resources                   resources   = getResources();

                        if (resources != null) {
                            // The expander is stored in the field before building, so a CANCEL
                            // that arrives during the build can reach it.
                            expander                                    = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                String[]                files       = resources.getStringArray(files_rid);
                                String[]                titles      = resources.getStringArray(titles_rid);
                                String[]                descr       = resources.getStringArray(descr_rid);
                                String[]                blocks      = resources.getStringArray(blocks_rid);

                                // Seeds the builder with the current playlist's id as path, its
                                // owner, tracks and album, appends tracks from the four arrays,
                                // and the built playlist replaces the local one.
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

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding.
                    }
                    else if (expander != null && expander.isCancelled()) {
                        // Uses the id captured before the build, because the local playlist may
                        // since have been replaced or nulled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (playlist != null) {
                        // EXPANDED is set before any save, so a following save moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intnt = new Intent();
                            intnt.setAction("com.JalroVik.Audio160051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intnt.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            intnt.putExtra("com.JalroVik.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intnt);
                        }

                        // The save runs after the EXPANDED broadcast on this same thread, so
                        // receivers get PLAYLIST_EXPANDED before the save result.
                        if (save_after) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when Resources or the expander was missing, or when build
                        // returned null; the old current playlist stays in place.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.JalroVik.Audio160051.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set even when savePlaylist then rejects a missing playlist or filename
                // and replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio160051_PlaylistManager.getCurrentPlaylist(),
                             intent.getStringExtra("com.JalroVik.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.JalroVik.Audio160051.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while an
        // earlier request is still running on the worker. The intent is still passed to super,
        // queued, and later ignored in onHandleIntent.
        if (intent != null && "com.JalroVik.Audio160051.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
