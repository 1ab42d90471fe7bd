/*
 * Binder built around an AudioCacheService; it adds only this constructor type.
 */
package com.normelor.dev.pro;

public class AudioCacheBinder extends ServiceBinder {
	public AudioCacheBinder(AudioCacheService service) {
		super(service);
	}
}
