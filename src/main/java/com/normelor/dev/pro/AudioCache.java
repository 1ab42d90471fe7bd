/*
 * Contract for per-URL download state: each entry's status, progress, cached flag and file path,
 * plus how cache files are named, and a callback told of status changes.
 */
package com.normelor.dev.pro;

public interface AudioCache {
	CacheStatus getStatus(String file);

	void setStatus(String file, CacheStatus status);

	void setProgressStatus(String file, int progress, CacheStatus status);

	void setProgress(String file, int progress);

	CacheItem getItem(String file);

	boolean hasItem(String file);

	String getCachePath(String file);

	String getCacheDirectory();

	boolean isCached(String file);

	void setCached(String file, boolean cached);

	void setFilePath(String file, String filePath);

	String getFileName(String file);

	String generateFilePath(String file);

	void setCallback(AudioCacheCallback callback);
}
