/*
 * Runs the app's audio cache as an Android service. It owns a CacheStore, forwards the store
 * interface to it, and turns start intents into loads, saves, downloads and deletions carried out
 * by the AudioCacheLoader, AudioCacheSaver, FileDownloader and ExistingFileTask workers. Results
 * come back as broadcasts to three receivers registered in onCreate. These update the shared
 * fields loading, saving, their filenames, pendingFilename and cache, and the service
 * re-broadcasts outcomes under its own AudioCache actions. Switching cache files is sequenced:
 * requestLoad saves the loaded file first, and the saver receiver then loads the pending one.
 */
package com.JalroVik;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{

    private final Handler handler = new Handler();
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    
    /**
     * Replaced wholesale when a load completes and set to null in onDestroy, after which every
     * forwarding method returns its default.
     */
    CacheStore cache;
    CacheListener listener;
    /**
     * The busy flags and their filenames are set when a worker starts and cleared by the matching
     * receiver; the filenames also keep the same file from being loaded or saved twice at once.
     */
    boolean loading;
    String loadingFilename;
    String loadedFilename;
    boolean saving;
    String savingFilename;
    /**
     * Cache file to load once the current save finishes; an empty string means none.
     */
    String pendingFilename;
    /**
     * loadingFilename and savingFilename stay null until onCreate sets them to ""; loadCache and
     * saveCache call equals on their argument, so a null field there only compares unequal.
     */
    public AudioCacheService()
    {
        loadedFilename = "";
        pendingFilename = "";
        cache = new AudioCacheMap();
    }

    /**
     * On Android 13 (TIRAMISU) and later the receivers are registered as not exported, so
     * broadcasts from other apps do not reach them; older versions use the plain two-argument
     * call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts AudioCacheSaver with the whole map and the target filename; skipped for an empty
     * name, when there is no store, or for a file already being saved.
     */
    private void saveCache(String s)
    {
        if (s != null && s.length() > 0 && cache != null && !s.equals(savingFilename))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The store is sent as a parcelable AudioCacheMap, so this cast throws
            // ClassCastException if cache holds any other CacheStore type.
            intent.putExtra("com.JalroVik.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.JalroVik.extra.FILENAME", s);
            saving = true;
            savingFilename = s;
            startService(intent);
        }
    }

    /**
     * Each CacheStore method from here on forwards to cache, and when the store is null it returns
     * a default (CacheItem.empty(), "", false or CacheState.NONE) or does nothing.
     */
    @Override
    public final CacheItem getItem(String s)
    {
        if (cache != null)
        {
            return cache.getItem(s);
        } else
        {
            return CacheItem.empty();
        }
    }

    @Override
    public final String getCacheDirPath()
    {
        if (cache != null)
        {
            return cache.getCacheDirPath();
        } else
        {
            return "";
        }
    }

    /**
     * Only stored in this field; it is not passed on to cache, whose listener is the
     * CacheSaveListener set in onCreate and after each load.
     */
    @Override
    public final void setListener(CacheListener cachelistener)
    {
        listener = cachelistener;
    }

    @Override
    public final void setProgress(String s, int i)
    {
        if (cache != null)
        {
            cache.setProgress(s, i);
        }
    }

    @Override
    public final void setProgressStatus(String s, int i, CacheState downloadstatus)
    {
        if (cache != null)
        {
            cache.setProgressStatus(s, i, downloadstatus);
        }
    }

    @Override
    public final void setStatus(String s, CacheState downloadstatus)
    {
        if (cache != null)
        {
            cache.setStatus(s, downloadstatus);
        }
    }

    @Override
    public final void setFilePath(String s, String s1)
    {
        if (cache != null)
        {
            cache.setFilePath(s, s1);
        }
    }

    /**
     * Tells the app a download finished, giving the source URI, the local path and whether
     * playback should start.
     */
    final void broadcastDownloaded(String s, String s1, boolean flag)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FROM_URI", s);
        intent.putExtra("com.JalroVik.extra.TO_PATH", s1);
        intent.putExtra("com.JalroVik.extra.AUTOPLAY", flag);
        sendBroadcast(intent);
    }

    @Override
    public final void setCached(String s, boolean flag)
    {
        if (cache != null)
        {
            cache.setCached(s, flag);
        }
    }

    /**
     * flag forces a fresh download even when the item is cached, and flag1 is the autoplay flag
     * passed on to the broadcast or the downloader. Returns true when a broadcast or a download
     * was started, and false when there is no store, the URI is empty, or there is no connection.
     */
    public final boolean downloadItem(String s, boolean flag, boolean flag1)
    {
        if (cache != null && s != null && s.length() > 0)
        {
            // Already cached and present on disk: report it instead of downloading again
            if (!flag && cache.isCached(s))
            {
                String s4 = cache.getFilePath(s);
                // A cached entry whose file has vanished falls through to a fresh download instead
                // of being reported.
                if ((new File(s4)).exists())
                {
                    cache.setStatus(s, CacheState.READY);
                    Intent intent1 = new Intent();
                    intent1.setAction("com.JalroVik.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    intent1.putExtra("com.JalroVik.extra.FROM_URI", s);
                    intent1.putExtra("com.JalroVik.extra.TO_PATH", s4);
                    intent1.putExtra("com.JalroVik.extra.AUTOPLAY", flag1);
                    sendBroadcast(intent1);
                    return true;
                }
            }
            // ConnectivityUtil gets its context in onCreate, so this check depends on onCreate
            // having run.
            if (ConnectivityUtil.isConnected())
            {
                cache.setStatus(s, CacheState.QUEUED);
                String s1 = cache.getCacheDirPath();
                (new File(s1)).mkdirs();
                // The item's path is pointed at its temp path before the intent is built, so
                // TO_PATH, read back from the store, is whatever the store now reports for the
                // item.
                String s2 = cache.getTempPath(s);
                cache.setFilePath(s, s2);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.JalroVik.extra.FROM_URI", s);
                String s3 = cache.getFilePath(s);
                intent.putExtra("com.JalroVik.extra.TO_PATH", s3);
                intent.putExtra("com.JalroVik.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.JalroVik.extra.AUTOPLAY", flag1);
                intent.putExtra("com.JalroVik.extra.OVERWRITE", false);
                ArrayList<String> arraylist = new ArrayList<String>();
                arraylist.add("text/html");
                intent.putStringArrayListExtra("com.JalroVik.extra.UNACCEPTABLE_MIME_TYPES", arraylist);
                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Generic error with an empty FILE extra; broadcastErrorMessage and broadcastLoadError use the
     * same ERROR action with more detail.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The status goes out as the enum constant's name, so a receiver gets a String such as
     * "READY".
     */
    final void broadcastStatusChange(String s, CacheState downloadstatus)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.STATUS", downloadstatus.name());
        intent.putExtra("com.JalroVik.extra.FILE", s);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FROM_URI", s);
        intent.putExtra("com.JalroVik.extra.TO_PATH", s1);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isItemKnown(String s)
    {
        if (cache != null)
        {
            return cache.isItemKnown(s);
        } else
        {
            return false;
        }
    }

    final void broadcastDeleted(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FROM_URI", s);
        intent.putExtra("com.JalroVik.extra.TO_PATH", s1);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String s)
    {
        if (cache != null)
        {
            return cache.isCached(s);
        } else
        {
            return false;
        }
    }

    @Override
    public final CacheState getStatus(String s)
    {
        if (cache != null)
        {
            return cache.getStatus(s);
        } else
        {
            return CacheState.NONE;
        }
    }

    final void broadcastErrorMessage(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.ERROR_MESSAGE", s1);
        intent.putExtra("com.JalroVik.extra.FILE", s);
        sendBroadcast(intent);
    }

    @Override
    public final String getFilePath(String s)
    {
        if (cache != null)
        {
            return cache.getFilePath(s);
        } else
        {
            return "";
        }
    }

    @Override
    public final String getItemValue(String s)
    {
        if (cache != null)
        {
            return cache.getItemValue(s);
        } else
        {
            return "";
        }
    }

    @Override
    public final String getTempPath(String s)
    {
        if (cache != null)
        {
            return cache.getTempPath(s);
        } else
        {
            return "";
        }
    }

    /**
     * Starts AudioCacheLoader for the file and marks it as loading; the loader receiver later
     * installs the loaded cache. A second call for the same file while it loads is ignored.
     */
    final void loadCache(String s)
    {
        if (s != null && s.length() > 0 && cache != null && !s.equals(loadingFilename))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.JalroVik.extra.FILENAME", s);
            loading = true;
            loadingFilename = s;
            startService(intent);
            // A pending file started directly is cleared here, so the saver receiver will not
            // start it a second time.
            if (s.equals(pendingFilename))
            {
                pendingFilename = "";
            }
        }
    }

    /**
     * Example: with nothing loaded, requestLoad("a.dat") loads at once. With "a.dat" loaded,
     * requestLoad("b.dat") queues "b.dat" and saves "a.dat", and the saver receiver then loads
     * "b.dat". Calling requestLoad("a.dat") again only clears any pending file. loadedFilename is
     * set only by the loader receiver.
     */
    public final void requestLoad(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (loadedFilename != null && loadedFilename.length() != 0)
            {
                if (!s.equals(loadedFilename))
                {
                    pendingFilename = s;
                    saveCache(loadedFilename);
                } else
                {
                    pendingFilename = "";
                }
            } else
            {
                loadCache(s);
            }
        }
    }

    /**
     * Only an item in DOWNLOADING state gets a CANCEL intent; a QUEUED item or any other state is
     * left alone, and the downloader's CANCELLED reply is handled by the downloader receiver.
     */
    public final void cancelDownload(String s)
    {
        if (cache != null && s != null && s.length() > 0)
        {
            CacheState downloadstatus = cache.getStatus(s);
            if (downloadstatus != CacheState.QUEUED && downloadstatus == CacheState.DOWNLOADING)
            {
                Intent intent = new Intent("com.JalroVik.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.JalroVik.extra.FROM_URI", s);
                startService(intent);
            }
        }
    }

    /**
     * Returns false when there is no store, the URI is empty, there is no connection or the item
     * is not cached, and true otherwise, including when the store has no path for the item.
     */
    public final boolean deleteItem(String s)
    {
        boolean flag = true;
        if (cache == null || s == null || s.length() <= 0 || !ConnectivityUtil.isConnected() || !cache.isCached(s))
        {
            flag = false;
        } else
        {
            String s1 = cache.getFilePath(s);
            if (s1 != null && s1.length() > 0)
            {
                if ((new File(s1)).exists())
                {
                    // The existing file is handed to ExistingFileTask along with a callback
                    // holding this service, the URI and the path; this branch does not change the
                    // item's state itself.
                    ExistingFileCallback existingfilecallback = new ExistingFileCallback(this, s, s1);
                    (new ExistingFileTask(existingfilecallback)).execute(new String[] {
                        s1
                    });
                } else
                {
                    // The file is already gone, so the entry is only marked uncached and READY.
                    cache.setCached(s, false);
                    cache.setStatus(s, CacheState.READY);
                }
            }
        }
        return flag;
    }

    final void broadcastSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FILENAME", s);
        sendBroadcast(intent);
    }

    final void broadcastLoadError(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.JalroVik.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.JalroVik.extra.FILE", s);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        // Must run before any download or delete, since both check connectivity through
        // ConnectivityUtil.
        ConnectivityUtil.setContext(getApplicationContext());
        // The shared AudioCacheMap.EMPTY instance is replaced as well, so item updates never go
        // into it.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        CacheSaveListener cachesavelistener = new CacheSaveListener(this);
        cache.setListener(cachesavelistener);
        // Each receiver is created and registered only while its field is null, so a repeated
        // onCreate on the same object does not register it twice; registering also resets the
        // matching busy flag and filename.
        if (downloaderReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.JalroVik.FileDownloader.broadcast.DOWNLOADED");
            intentfilter.addAction("com.JalroVik.FileDownloader.broadcast.DOWNLOADING");
            intentfilter.addAction("com.JalroVik.FileDownloader.broadcast.CANCELLED");
            intentfilter.addAction("com.JalroVik.FileDownloader.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, intentfilter);
            }
        }
        if (saverReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.JalroVik.AudioCacheSaver.broadcast.SAVED");
            intentfilter1.addAction("com.JalroVik.AudioCacheSaver.broadcast.CANCELLED");
            intentfilter1.addAction("com.JalroVik.AudioCacheSaver.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, intentfilter1);
                saving = false;
                savingFilename = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.JalroVik.AudioCacheLoader.broadcast.LOADED");
            intentfilter2.addAction("com.JalroVik.AudioCacheLoader.broadcast.CANCELLED");
            intentfilter2.addAction("com.JalroVik.AudioCacheLoader.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, intentfilter2);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered first, so results from workers still running, including the
        // save started below, are not handled by this instance.
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        // Saving must come before cache is cleared, because saveCache does nothing when the store
        // is null; with no file loaded yet the call does nothing.
        saveCache(loadedFilename);
        if (cache != null)
        {
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // START and SET_ITEM are accepted and do nothing here, and unknown actions are ignored;
        // save and load fall back to the default cache filename when the intent names none.
        String s = intent.getAction();
        if (!s.equals("com.JalroVik.AudioCache.action.START"))
        {
            if (s.equals("com.JalroVik.AudioCache.action.SAVE_CACHE"))
            {
                String s1 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
                if (s1 == null || s1.length() == 0)
                {
                    s1 = "com.JalroVik_cache.dat";
                }
                saveCache(s1);
            } else
            if (s.equals("com.JalroVik.AudioCache.action.LOAD_CACHE"))
            {
                String s2 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
                if (s2 == null || s2.length() == 0)
                {
                    s2 = "com.JalroVik_cache.dat";
                }
                loadCache(s2);
            } else
            if (!s.equals("com.JalroVik.AudioCache.action.SET_ITEM"))
            {
                if (s.equals("com.JalroVik.AudioCache.action.DOWNLOAD"))
                {
                    String s3 = intent.getStringExtra("com.JalroVik.extra.FROM_URI");
                    boolean flag6 = intent.getBooleanExtra("com.JalroVik.extra.OVERWRITE", false);
                    boolean flag7 = intent.getBooleanExtra("com.JalroVik.extra.AUTOPLAY", false);
                    // OVERWRITE and AUTOPLAY default to false when the intent leaves them out.
                    downloadItem(s3, flag6, flag7);
                } else
                if (s.equals("com.JalroVik.AudioCache.action.DELETE"))
                {
                    deleteItem(intent.getStringExtra("com.JalroVik.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY
        return 2;
    }

    /**
     * Returning true asks Android to call onRebind when clients bind again after all of them have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }
}
