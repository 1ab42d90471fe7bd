package com.normelor.dev.pro;

public class CacheItem {
	// Volatile: CacheStateTask reads items from a background thread.
	volatile CacheStatus status = CacheStatus.NONE;
	volatile boolean cached;
	/**
	 * The path is empty, not null, while no path is known.
	 */
	volatile String path = "";
	volatile int progress;

	static CacheItem emptyItem() {
		return new CacheItem();
	}

	public boolean isCached() {
		return cached;
	}

	public CacheStatus getState() {
		return status;
	}
}
