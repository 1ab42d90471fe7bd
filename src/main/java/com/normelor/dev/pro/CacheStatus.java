package com.normelor.dev.pro;

// The order matters: the screen maps ordinal() to a string-array.
public enum CacheStatus {
	/**
	 * Saved maps store these names, so renaming a constant breaks loading them.
	 */
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
