/*
 * Keeps one cache record per URI in a HashMap and serves it through the CacheStore getters and
 * setters. Setters go through itemFor; getters go through getItem, which never adds a record, so
 * querying an unknown URI leaves isItemKnown false. The Parcelable side flattens the map into a
 * count followed by one fixed-order record per URI.
 */
package com.JalroVik;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache in memory: a CacheItem per URI. Setting anything on an unknown URI adds it.
 * Downloads go to the app's external cache folder. It travels to and from the loader and saver
 * services as a Parcelable; the listener stays behind.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Null until setListener is called; until then, status changes are not reported to anyone.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	private CacheItem itemFor(final String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(final String uri) {
		final CacheItem item = items.get(uri);
		// URIs without a record get CacheItem.empty(), so isCached, getStatus, getFilePath and
		// getItemValue never grow the map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.JalroVik/cache").getPath();
	}

	/**
	 * The download target of a URI: a file in the cache folder named after the URI's hash.
	 */
	@Override
	public String getTempPath(final String uri) {
		// For example, "a".hashCode() is 97, which gives the file name "61". A negative hash such
		// as -1 gives "ffffffff".
		return new File(getCacheDirPath(), Integer.toHexString(uri.hashCode())).getPath();
	}

	@Override
	public void setListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(final String uri, final int progress) {
		// Progress changes do not reach the listener; only setStatus notifies it.
		itemFor(uri).progress = progress;
	}

	@Override
	public void setProgressStatus(final String uri, final int progress, final CacheState state) {
		// Progress is stored before the status, so a listener notified by setStatus already sees
		// the new progress through getItem.
		setProgress(uri, progress);
		setStatus(uri, state);
	}

	@Override
	public void setStatus(final String uri, final CacheState state) {
		itemFor(uri).state = state;
		if (listener != null)
			listener.onStatusChanged(uri, state);
	}

	@Override
	public void setFilePath(final String uri, final String path) {
		itemFor(uri).filePath = path;
	}

	@Override
	public void setCached(final String uri, final boolean cached) {
		itemFor(uri).cached = cached;
	}

	@Override
	public boolean isItemKnown(final String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(final String uri) {
		return getItem(uri).cached;
	}

	@Override
	public CacheState getStatus(final String uri) {
		return getItem(uri).state;
	}

	@Override
	public String getFilePath(final String uri) {
		return getItem(uri).filePath;
	}

	/**
	 * The URI's progress, as text.
	 */
	@Override
	public String getItemValue(final String uri) {
		return Integer.toString(getItem(uri).progress);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Fields are written in exactly the order createFromParcel reads them. Changing one side
		// alone misreads every following record, and it makes cache files stored in the old layout
		// unreadable.
		out.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			// The state is stored by enum name, so renaming a CacheState constant makes stored
			// data fail valueOf when it is loaded.
			out.writeString(item.state.name());
			out.writeInt(item.cached ? 1 : 0);
			out.writeInt(item.progress);
			out.writeString(item.filePath);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			// The rebuilt map has no listener; the receiver must call setListener again.
			final AudioCacheMap map = new AudioCacheMap();
			// The loop counts down from the stored size, so a zero or negative count yields an
			// empty map. If a key repeats, itemFor reuses its record and the later fields
			// overwrite the earlier ones.
			for (int i = in.readInt(); i > 0; i--) {
				final CacheItem item = map.itemFor(in.readString());
				item.state = CacheState.valueOf(in.readString());
				item.cached = in.readInt() != 0;
				item.progress = in.readInt();
				item.filePath = in.readString();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
