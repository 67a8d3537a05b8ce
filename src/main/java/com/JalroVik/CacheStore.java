package com.JalroVik;

/**
 * The audio cache: per URI, its state, whether its file is complete, its progress and its file.
 */
public interface CacheStore {
	CacheItem getItem(String uri);

	String getCacheDirPath();

	void setListener(CacheListener listener);

	void setProgress(String uri, int progress);

	void setProgressStatus(String uri, int progress, CacheState state);

	void setStatus(String uri, CacheState state);

	void setFilePath(String uri, String path);

	void setCached(String uri, boolean cached);

	boolean isItemKnown(String uri);

	boolean isCached(String uri);

	CacheState getStatus(String uri);

	String getFilePath(String uri);

	String getItemValue(String uri);

	String getTempPath(String uri);
}
