/*
 * Listener told when an entry's cache status changes.
 */
package com.normelor.dev.pro;

public interface AudioCacheCallback {
	void onStatusChanged(String file, CacheStatus status);
}
