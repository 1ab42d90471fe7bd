/*
 * Finishes a cache file delete for one URL: on success it clears the cached flag, sets the status
 * to READY and broadcasts the deletion; on failure it broadcasts an error naming the path.
 */
package com.normelor.dev.pro;

final class CacheFileDeleteCallback {
	private final AudioCacheService service;
	private final String url;
	private final String path;

	CacheFileDeleteCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(url, false);
			service.setStatus(url, CacheStatus.READY);
			service.broadcastDeleted(url, path);
		} else {
			service.broadcastErrorMessage(path, "Unable to delete " + path);
		}
	}
}
