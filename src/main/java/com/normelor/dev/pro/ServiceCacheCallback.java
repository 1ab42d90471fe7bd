/*
 * Forwards every cache status change straight to the given AudioCacheService, which broadcasts it.
 */
package com.normelor.dev.pro;

final class ServiceCacheCallback implements AudioCacheCallback {
	private final AudioCacheService service;

	ServiceCacheCallback(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String file, CacheStatus status) {
		service.broadcastStatusChange(file, status);
	}
}
