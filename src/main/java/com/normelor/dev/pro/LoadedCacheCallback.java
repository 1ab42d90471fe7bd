/*
 * Forwards each cache status change to the service held by an AudioCacheService loader receiver,
 * which broadcasts it.
 */
package com.normelor.dev.pro;

final class LoadedCacheCallback implements AudioCacheCallback {
	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoadedCacheCallback(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String file, CacheStatus status) {
		receiver.service.broadcastStatusChange(file, status);
	}
}
